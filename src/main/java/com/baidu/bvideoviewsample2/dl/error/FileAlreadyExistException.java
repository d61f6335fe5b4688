/*
 * Signals a download failure where the target file already exists, carrying a detail message.
 */
package com.baidu.bvideoviewsample2.dl.error;

public class FileAlreadyExistException extends DownloadException {
    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(final String detailMsg) {
        super(detailMsg);
    }
}
