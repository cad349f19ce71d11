/*
 * Runtime exception carrying an error code, a message id with substitution params, optional log
 * text and a timestamp taken at construction. The shorter constructors chain down to the
 * four-argument one, which defaults the message id to the error code and the params to an empty
 * array. getMessage builds its text from these fields, and no constructor sets the cause, so
 * callers attach it through setCause.
 */
package jp.co.zenrefen.filechecker.exception;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.zenrefen.filechecker.util.ApplicationUtils;

import org.apache.commons.lang.ArrayUtils;

/**
 * アプリケーション上の例外を表すクラス
 */
public class ApplicationException
  extends RuntimeException {

  /**
   * @see java.io.Serializable
   */
  private static final long serialVersionUID = 1L;

  private String errorCode;
  private String messageId;
  private Object[] params;
  /**
   * Kept apart from the superclass's cause; only setCause fills it, and getCause returns this
   * field.
   */
  private Throwable cause;
  private String logInfo;
  /**
   * Formatted in the constructor, so it records when the exception was created rather than when
   * its message is read.
   */
  private String dateInfo;

  /**
   * コンストラクタ
   *
   * @param errorCode エラーコード（エラーメッセージ）
   */
  public ApplicationException(String errorCode) {
    this(errorCode, null);
    return;
  }

  /**
   * コンストラクタ
   *
   * @param errorCode エラーコード（エラーメッセージ）
   * @param logInfo ログ情報
   */
  public ApplicationException(String errorCode,
                              String logInfo) {
    // The error code doubles as the message id, so the text is looked up under the code itself.
    this(errorCode, errorCode, logInfo);
    return;
  }

  /**
   * コンストラクタ
   *
   * @param errorCode エラーコード
   * @param messageId メッセージID（エラーメッセージ）
   * @param logInfo ログ情報
   */
  public ApplicationException(String errorCode,
                              String messageId,
                              String logInfo) {
    this(errorCode, messageId, ArrayUtils.EMPTY_OBJECT_ARRAY, logInfo);
    return;
  }

  /**
   * コンストラクタ
   *
   * @param errorCode エラーコード
   * @param messageId メッセージID（エラーメッセージ）
   * @param params メッセージ置き換え文字列
   * @param logInfo ログ情報
   */
  public ApplicationException(String errorCode,
                              String messageId,
                              Object[] params,
                              String logInfo) {
    this.errorCode = errorCode;
    this.messageId = messageId;
    this.params = params;
    this.logInfo = logInfo;
    this.dateInfo = new SimpleDateFormat(" [ yyyy/MM/dd HH:mm:ss ] ").format(new Date());
  }

  /**
   * エラーコード（エラーメッセージ）を返す
   * @return エラーコード
   */
  public String getErrorCode() {
    return this.errorCode;
  }

  /**
   * メッセージIDを返す
   * @return メッセージID
   */
  public String getMessageId() {
    return messageId;
  }

  /**
   * メッセージ置き換え文字列
   * @return メッセージ置き換え文字列
   */
  public Object[] getParams() {
    return params;
  }

  /**
   * 日付情報（システム情報）を返す
   * @return 日付情報（システム情報）
   */
  public String getDateInfo() {
    return this.dateInfo;
  }

  public Throwable getCause() {
    return this.cause;
  }

  public void setCause(Throwable cause) {
    this.cause = cause;
  }

  public String getMessage() {
    StringBuffer buf = new StringBuffer();

    // Builds text, timestamp, line break and the error code, then adds log text only when it is
    // non-null; for example, code "E01" with log "x" ends in ",ERRORCODE=E01,x".
    buf.append(ApplicationUtils.getMessage(messageId, params));
    buf.append(this.getDateInfo());
    buf.append("\r\n");
    buf.append(",ERRORCODE=");
    buf.append(this.errorCode);
    if(this.logInfo != null){
      buf.append(',');
      buf.append(logInfo);
    }
    return buf.toString();
  }
}
