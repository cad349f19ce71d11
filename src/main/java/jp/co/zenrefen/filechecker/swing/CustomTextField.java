/*
 * Provides a Swing text field whose document filters every text insertion. Characters below space
 * are always dropped. When halfCharOnly is set, only characters from space through U+00FF plus a
 * fixed set of extra symbols are kept. Any character found in the forbidden string is dropped, and
 * when maxLength is positive, insertion stops once the field's text reaches that length. The
 * field's constructors install the nested document, and its accessors delegate to it, so a setting
 * changed later applies to the next insertion.
 */
package jp.co.zenrefen.filechecker.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

/**
 * 独自テキストフィールド.
 */
public class CustomTextField extends JTextField {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;


    /**
     * デフォルトコンストラクタ.
     */
    public CustomTextField() {
        super();

        // A maxLength of 0 makes insertString take its unlimited branch, and an empty forbidden
        // string rejects no character.
        super.setDocument(new CustomTextDocument(this, 0, false, ""));
    }


    /**
     * コンストラクタ.
     * @param maxLength 最大文字数
     */
    public CustomTextField(int maxLength) {
        super();

        super.setDocument(new CustomTextDocument(this, maxLength, false, ""));
    }


    /**
     * コンストラクタ.
     * @param maxLength 最大文字数
     * @param halfCharOnly 半角英数のみ
     * @param noPermissionChar 入力不許可文字列.
     */
    public CustomTextField(int maxLength, boolean halfCharOnly, String noPermissionChar) {
        super();

        super.setDocument(new CustomTextDocument(this, maxLength, halfCharOnly, noPermissionChar));
    }


    /**
     * 最大文字数を取得する。
     * @return 最大文字数
     */
    public int getMaxLength() {
        return this.getCustomTextDocument().getMaxLength();
    }


    /**
     * 最大文字数を設定する。
     * @param maxLength 最大文字数
     */
    public void setMaxLength(int maxLength) {
        // Existing text is not truncated; the new limit is only checked on later insertions.
        this.getCustomTextDocument().setMaxLength(maxLength);
    }


    /**
     * 半角英数のみかどうかを取得する。
     * @return 半角英数のみかどうか
     */
    public boolean getHalfCharOnly() {
        return this.getCustomTextDocument().getHalfCharOnly();
    }


    /**
     * 半角英数のみかどうかを設定する。
     * @param halfCharOnly 半角英数のみかどうか
     */
    public void setHalfCharOnly(boolean halfCharOnly) {
        this.getCustomTextDocument().setHalfCharOnly(halfCharOnly);
    }


    /**
     * 入力不許可文字列を取得する。
     * @return 入力不許可文字列
     */
    public String getNoPermissionChar() {
        return this.getCustomTextDocument().getNoPermissionChar();
    }


    /**
     * 入力不許可文字列を設定する。
     * @param noPermissionChar 入力不許可文字列
     */
    public void setNoPermissionChar(String noPermissionChar) {
        this.getCustomTextDocument().setNoPermissionChar(noPermissionChar);
    }


    /**
     * 独自テキストドキュメントを取得する。
     * @return 独自テキストドキュメント
     */
    private CustomTextDocument getCustomTextDocument() {
        // The cast holds only while a document installed by one of the constructors is in place;
        // after setDocument with another document type, every accessor here throws
        // ClassCastException.
        return (CustomTextDocument) super.getDocument();
    }


    /**
     * 独自テキストドキュメント.
     */
    public static class CustomTextDocument extends DefaultStyledDocument {

        /** serialVersionUID. */
        private static final long serialVersionUID = 1L;

        /** 親コンポーネント. */
        private JTextComponent parent;

        /** 最大文字数. */
        private int maxLength = 0;

        /** 半角英数のみかどうか. */
        private boolean halfCharOnly = false;

        /** 入力不許可文字列. */
        private String noPermissionChar = "";


        /**
         * コンストラクタ.
         * @param parent 親コンポーネント
         * @param maxLength 最大文字数
         * @param halfCharOnly 半角英数のみかどうか
         * @param noPermissionChar 入力不許可文字列
         */
        public CustomTextDocument(JTextComponent parent, int maxLength, boolean halfCharOnly, String noPermissionChar) {
            // The parent's current text is what insertString measures against maxLength.
            this.parent = parent;
            this.maxLength = maxLength;
            this.halfCharOnly = halfCharOnly;
            // Must be non-null, because checkInsertChar calls indexOf on it for every character it
            // checks.
            this.noPermissionChar = noPermissionChar;
        }


        /**
         * 最大文字数を取得する。
         * @return 最大文字数
         */
        public int getMaxLength() {
            return this.maxLength;
        }


        /**
         * 最大文字数を設定する。
         * @param maxLength 最大文字数
         */
        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }


        /**
         * 半角英数のみかどうかを取得する。
         * @return 半角英数のみかどうか
         */
        public boolean getHalfCharOnly() {
            return this.halfCharOnly;
        }


        /**
         * 半角英数のみかどうかを設定する。
         * @param halfCharOnly 半角英数のみかどうか
         */
        public void setHalfCharOnly(boolean halfCharOnly) {
            this.halfCharOnly = halfCharOnly;
        }


        /**
         * 入力不許可文字列を取得する。
         * @return 入力不許可文字列
         */
        public String getNoPermissionChar() {
            return this.noPermissionChar;
        }


        /**
         * 入力不許可文字列を設定する。
         * @param noPermissionChar 入力不許可文字列
         */
        public void setNoPermissionChar(String noPermissionChar) {
            this.noPermissionChar = noPermissionChar;
        }


        /**
         * テキストを置き換える。
         * @param text テキスト
         */
        public void setText(String text) {
            try {
                // Removing first and then going through insertString means replacement text is
                // filtered and length-limited exactly like typed or pasted text, counting from an
                // empty field.
                super.remove(0, this.getLength());
                this.insertString(0, text, null);
            } catch (BadLocationException e) {
                // never come.
            }
        }


        /**
         * 文字挿入。<br>
         * 引数のstrが1文字の例(keyRelease)と複数の文字列の例(クリップボードから貼り付け)がある。
         */
        @Override
        public void insertString(int offset, String str, AttributeSet attrs) throws BadLocationException {

            // テキスト挿入排他.
            this.writeLock();

            try {
                // Null or empty strings and uncommitted input-method (composed) text are passed
                // through unfiltered and uncounted; only other text reaches the per-character
                // checks below.
                if (str == null
                    || str.length() == 0
                    || attrs != null && attrs.isDefined(StyleConstants.ComposedTextAttribute)) {

                    // テキスト以外の場合は全て挿入.
                    super.insertString(offset, str, attrs);
                    // The return still runs the finally block, so the lock is released.
                    return;

                } else if (0 < this.maxLength) {

                    // 制限あり.
                    String text = this.parent.getText();
                    // The length is read once and then tracked locally, since each accepted
                    // character is inserted separately below.
                    int textLength = text.length();

                    // If the text is already at or over the limit, the whole string is discarded.
                    // For example, with maxLength 5, text "abc" and a paste of "d\tef", 'd' brings
                    // the count to 4, the tab is rejected, and 'e' makes 5 and breaks, so 'f' is
                    // dropped.
                    if (textLength < this.maxLength) {

                        for (int i = 0; i < str.length(); i++) {

                            char c = str.charAt(i);

                            // 入力文字チェック.
                            if (this.checkInsertChar(c)) {
                                // Advancing offset only for accepted characters keeps them
                                // contiguous and in their original order.
                                super.insertString(offset, String.valueOf(c), attrs);
                                textLength++;
                                offset++;
                            }

                            // Checked after each character, so rejected characters never count
                            // toward the limit.
                            if (this.maxLength <= textLength) {
                                break;
                            }
                        }
                    }

                } else {

                    // 制限なし.
                    for (int i = 0; i < str.length(); i++) {

                        char c = str.charAt(i);

                        // 入力文字チェック
                        if (this.checkInsertChar(c)) {
                            super.insertString(offset, String.valueOf(c), attrs);
                            offset++;
                        }
                    }
                }
            } finally {
                // The nested super.insertString calls take the same write lock again on this
                // thread, which AbstractDocument allows. Releasing the lock in finally keeps an
                // exception from leaving the document locked.
                this.writeUnlock();
            }
        }


        /**
         * 文字チェック。
         * @param ch 文字
         * @return true:入力可、false:入力不可
         */
        private boolean checkInsertChar(char ch) {

            // 制御文字は入力しない(スペースは可能とする).
            if (ch < ' ') {
                // Tab, CR and LF fall below space, so pasted multi-line text arrives joined
                // without its line breaks.
                return false;
            }

            // Latin-1 Supplementへの拡張入力許可.
            if (this.halfCharOnly
                &&
                !((' ' <= ch && ch <= 'ÿ')
                  || ch == '€' || ch == '‚' || ch == 'ƒ' || ch == '„' || ch == '…' || ch == '†' || ch == '‡'
                  || ch == 'ˆ' || ch == '‰' || ch == 'Š' || ch == '‹' || ch == 'Œ' || ch == 'Ž' || ch == '‘'
                  || ch == '’' || ch == '“' || ch == '”' || ch == '•' || ch == '–' || ch == '—' || ch == '˜'
                  || ch == '™' || ch == 'š' || ch == '›' || ch == 'œ' || ch == 'ž' || ch == 'Ÿ')) {
                // Characters beyond U+00FF that are not in the list, such as kana or full-width
                // letters, are rejected here.
                return false;
            }

            // 入力不許可文字のチェック.
            if (this.noPermissionChar.indexOf(ch) != -1) {
                // Each character of noPermissionChar is forbidden on its own; the string is not
                // matched as a substring.
                return false;
            }

            return true;
        }
    }
}
