/*
 * A checked exception carrying only a message, for failed downloads.
 */
package com.baidu.bvideoviewsample2.dl.error;

public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;

    public DownloadException(String detailMsg) {
        super(detailMsg);
    }
}
