package fr.velvatec.util.http;

/**
 * Listener of HTTP stream transfert
 */
public interface HttpTransfertListener {

    /**
     * Called once, after the header is parsed and before any body bytes.
     */
    void headerRed(HttpHeader pHeader);

    /**
     * pNb is the size of the latest chunk, pTot the running total, and pSize the announced length,
     * 0 if unknown.
     */
    void bytesRed(long pNb, long pTot, long pSize);
}
