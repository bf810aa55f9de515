/*
 * Downloads one resource over a plain socket with an HTTP/1.0 GET and writes the response body to
 * a local file. The request is sent first, then header lines are read byte by byte up to the first
 * empty line, and each known field is copied into an HttpHeader. The listener, if given, receives
 * that header before the body is copied in 8192-byte blocks, with a progress call after each
 * block. A status line whose code does not start with 2 ends the call with an IOException.
 */
package fr.velvatec.util.http;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Client HTTP tout petit
 */
public class HTTPHelper {
    private static final int BUF_SIZE = 8192;

    /**
     * Get a file from a URL
     *
     * @param pUrl      the URL
     * @param pPort     the port
     * @param pFile     the file to save the ressource
     * @param pListener the listener for the file download
     * @throws java.io.IOException if an IO error occurs
     */
    public static void get(String pUrl, int pPort, File pFile, HttpTransfertListener pListener) throws IOException {
        Socket socket = null;
        // pUrl carries no scheme and must contain a slash: "host/dir/a.txt" gives host "host" and
        // url "/dir/a.txt", and with no slash indexOf returns -1 and substring throws.
        int sepIndex = pUrl.indexOf("/");
        String host = pUrl.substring(0, sepIndex);
        String url = pUrl.substring(sepIndex);
        try {
            socket = new Socket(InetAddress.getByName(host), pPort);
            // Autoflush is on, so the println below sends the request at once, and its trailing
            // CRLF plus the separator added by println end the request header.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            InputStream is = socket.getInputStream();
            // Requete
            pw.println("GET " + url + " HTTP/1.0\r\n" +
                    "Host: " + socket.getInetAddress().getHostName() + "\r\n");
            OutputStream os = new FileOutputStream(pFile);
            // Lecture de l'en-tete
            HttpHeader header = new HttpHeader();
            // Each pass builds one header line; the inner loop stops at CRLF or at end of stream,
            // and an empty line ends the header.
            while (true) {
                StringBuilder sb = new StringBuilder();
                int car;
                while ((car = is.read()) >= 0) {
                    sb.append((char) car);
                    if (sb.toString().endsWith("\r\n")) {
                        // Fin d'une ligne d'en-tete
                        break;
                    }
                }
                // Drops the trailing CRLF; Math.max keeps the end index at 0 when fewer than two
                // characters were read.
                String line = sb.substring(0, Math.max(0, sb.length() - 2));
                if (line == null || line.length() == 0) {
                    // fin de l'entete
                    break;
                } else if (line.startsWith("HTTP/")) {
                    String[] status = line.split(" ");
                    // "HTTP/1.1 404 Not Found" gives status[1] "404" and is rejected, while
                    // "HTTP/1.1 200 OK" passes.
                    if (status.length < 2 || !status[1].startsWith("2")) {
                        os.close();
                        throw new IOException("HTTP status: " + line);
                    }
                    try {
                        // For "HTTP/1.1 200 OK" this yields "1.1"; if parsing fails, the error is
                        // printed and the version stays unset.
                        header.setHttpVersion(line.split("/")[1].split(" ")[0]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (line.startsWith("Date:")) {
                    try {
                        // The text after ": " is parsed with English day and month names, as in
                        // "Sun, 06 Nov 1994 08:49:37 GMT"; on failure the date stays null.
                        header.setDate(new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss z", Locale.ENGLISH).parse(line.split(": ")[1]));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (line.startsWith("Server:")) {
                    header.setServer(line.split(": ")[1]);
                } else if (line.startsWith("Last-Modified:")) {
                    try {
                        header.setLastModified(new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss z", Locale.ENGLISH).parse(line.split(": ")[1]));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (line.startsWith("ETag:")) {
                    header.setETag(line.split(": ")[1]);
                } else if (line.startsWith("Accept-Ranges:")) {
                    header.setAcceptRanges(line.split(": ")[1]);
                } else if (line.startsWith("Content-Length:")) {
                    try {
                        // A length that does not parse is printed and left at 0, and that 0 is
                        // then passed to bytesRed as the size.
                        header.setContentLength(Integer.parseInt(line.split(": ")[1]));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (line.startsWith("Content-Type:")) {
                    header.setContentType(line.split(": ")[1]);
                }
            }
            // Lecture du fichier
            if (pListener != null) {
                pListener.headerRed(header);
            }
            int nbTot = 0;
            byte[] buf = new byte[BUF_SIZE];
            int nb;
            // The loop ends only when the server closes the stream; Content-Length is reported but
            // does not bound the read.
            while ((nb = is.read(buf)) >= 0) {
                nbTot += nb;
                if (pListener != null) {
                    pListener.bytesRed(nb, nbTot, header.getContentLength());
                }
                os.write(buf, 0, nb);
            }
            os.flush();
            os.close();
        } finally {
            // Closing the socket also closes the streams taken from it.
            if (socket != null) {
                socket.close();
            }
        }
    }
}
