/*
 * Request message that wraps an XMLRequestMessage model; calling isValid turns the model into the
 * bytes to send. It may first copy the external IP onto the model. It then writes XML with a
 * Persister shared by all instances, pads and encrypts the bytes when an encryption key is set,
 * and updates the header.
 */
package hk.com.lanberel.price;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.xml.XMLRequestMessage;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.core.Persister;

public class XmlRequestMessage extends PriceMessage {

    private static Persister persister;

    public XmlRequestMessage() {
        if (persister == null) {
            persister = new Persister();
        }
        requestMessage = new XMLRequestMessage();
    }

    @Override
    public boolean isValid() {
        ExtendedApplication.getInstance();
        if (ExtendedApplication.injectIpAddress) {
            // sentCount is static, so every 10th call across all instances refreshes the external
            // IP before it is read.
            sentCount++;
            if (sentCount % 10 == 0) {
                ExtendedApplication.getInstance().refreshExternalIP();
            }
            requestMessage.inject_ip_address = ExtendedApplication
                    .getInstance()
                    .getExternalIP();
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            persister.write(requestMessage, outputStream);

            if (!SessionManager.getInstance().getEncryptionKey().equals("")) {
                // pad with spaces to a multiple of 8 bytes before encryption
                int paddingLength = 8 - outputStream.size() % 8;
                for (int i = 0; i < paddingLength; ++i) {
                    outputStream.write((byte) ' ');
                }
                byteContent = outputStream.toByteArray();
                byteContent = NumberFormatter.encrypt(byteContent);
            } else {
                byteContent = outputStream.toByteArray();
            }

            outputStream.close();

            updateByteHeader();
            return true;
        } catch (Throwable e) {
            // Any throwable from serialization or encryption is printed and yields false.
            e.printStackTrace();
        }
        return false;
    }

    public XMLRequestMessage getRequestMessage() {
        return requestMessage;
    }

    private XMLRequestMessage requestMessage;

    private static int sentCount = 0;

}
