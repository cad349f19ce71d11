/*
 * Reports the outcome of writing an order form. It starts as failed with an empty message ID and
 * an empty file path, and setters record success, an error message ID and the output path.
 */
package jp.co.zenrefen.filechecker.pdf;

/**
 * 発注書出力結果
 */
public class PdfOutputResult {

    /** 出力結果 true=成功 */
    private boolean result;

    /** エラー時のメッセージID（""=個別のエラー内容なし） */
    private String messageId;

    /** 発注書ファイルpath */
    private String filePath;

    /**
     * コンストラクタ
     */
    public PdfOutputResult() {
        this.result = false;
        this.messageId = "";
        this.filePath = "";
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Callers can only write the path through this class; it has no getter for it.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
