/*
 * Signals a download failure caused by insufficient memory or storage, carrying a detail message.
 */
package com.baidu.bvideoviewsample2.dl.error;

public class NoMemoryException extends DownloadException {
    private static final long serialVersionUID = 1L;

    public NoMemoryException(final String detailMsg) {
        super(detailMsg);
    }

}
