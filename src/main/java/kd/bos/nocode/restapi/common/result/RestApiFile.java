/*
 * Serializable holder for a file sent back by the API: its name, its content type, a download flag
 * and the raw bytes. All four fields are set once in the constructor and are only read afterwards,
 * through the getters.
 */
package kd.bos.nocode.restapi.common.result;

import java.io.Serializable;

public class RestApiFile implements Serializable{

    private static final long serialVersionUID = 1341393894698038L;

    /**
     * 文件名
     */
    String fileName;
    /**
     * 文件类型
     */
    String contentType;

    /**
     * 是否下载
     */
    boolean isDownload;

    /**
     * 文件内容
     */
    byte[] fileData;

    public RestApiFile(String fileName,String contentType, boolean isDownload, byte[] fileData) {
        this.fileName = fileName;
        this.isDownload = isDownload;
        this.fileData = fileData;
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isDownload() {
        return isDownload;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this object.
     */
    public byte[] getFileData() {
        return fileData;
    }

    public String getContentType() {
        return contentType;
    }


}
