/*
 * Holds the response header fields that HTTPHelper.get recognises. They are filled one setter at a
 * time while the header lines are parsed, and the object goes to the listener before the body is
 * read. A field stays null, or 0 for the content length, when the server omits the line or its
 * value fails to parse, so readers must allow for missing values.
 */
package fr.velvatec.util.http;

import java.util.Date;

/**
 * Header d'un "get"
 */
public class HttpHeader {

    private String fHttpVersion;
    /**
     * Parsed from the header text; stays null when the line is absent or the date format rejects
     * it.
     */
    private Date fDate;
    private String fServer;
    private Date fLastModified;
    private String fETag;
    private String fAcceptRanges;
    /**
     * Set from Integer.parseInt in get, so it never exceeds Integer.MAX_VALUE, and 0 means absent
     * or unparsable.
     */
    private long fContentLength;
    private String fContentType;

    /**
     * @return the protocol version
     */
    public String getHttpVersion() {
        return fHttpVersion;
    }

    public void setHttpVersion(String pHttpVersion) {
        fHttpVersion = pHttpVersion;
    }

    /**
     * @return the transfer date
     */
    public Date getDate() {
        return fDate;
    }

    public void setDate(Date pDate) {
        fDate = pDate;
    }

    /**
     * @return the server name
     */
    public String getServer() {
        return fServer;
    }

    public void setServer(String pServer) {
        fServer = pServer;
    }

    /**
     * @return the last modified date
     */
    public Date getLastModified() {
        return fLastModified;
    }

    public void setLastModified(Date pLastModified) {
        fLastModified = pLastModified;
    }

    /**
     * @return the ETag
     */
    public String getETag() {
        return fETag;
    }

    public void setETag(String pTag) {
        fETag = pTag;
    }

    /**
     * @return the accepted ranges
     */
    public String getAcceptRanges() {
        return fAcceptRanges;
    }

    public void setAcceptRanges(String pAcceptRanges) {
        fAcceptRanges = pAcceptRanges;
    }

    /**
     * @return the content length
     */
    public long getContentLength() {
        return fContentLength;
    }

    public void setContentLength(long pContentLength) {
        fContentLength = pContentLength;
    }

    /**
     * @return the content type
     */
    public String getContentType() {
        return fContentType;
    }

    public void setContentType(String pContentType) {
        fContentType = pContentType;
    }
}
