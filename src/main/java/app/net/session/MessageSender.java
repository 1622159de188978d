/*
 * Owns one connection and its output stream. Construction marks the config running, opens the
 * connection and starts the daemon response processor. Each send writes a message, then starts a
 * reader thread that feeds replies to that processor.
 */
package app.net.session;

import app.codec.util.MessageCodec;
import app.pmp.client.api.PmpApi;
import app.pmp.client.core.ClientConfig;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageSender {

	ConnectionHandler connector = null;
	ResponseProcessor processor = null;
	ClientConfig config = null;
	boolean stopped = false;
	private DataOutputStream output;

	public MessageSender(String host, ClientConfig config) {
		this.config = config;
		this.stopped = false;
		config.running = true;
		processor = new ResponseProcessor(config);
		// 创建服务连接通道，底层通信方式
		connector = MessageCodec.createConnector(host, config);
		// 真正开始连接服务器端
		connector.connect(host);
		try {
			// 获取数据输出流，供SDK与服务器通信
			output = new DataOutputStream(connector.getConnect()
					.getOutputStream());
			// The processor thread starts only after the output stream was obtained; when that
			// fails, it stays unstarted and a down status is reported.
			Thread t = new Thread(processor);
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			config.notifyStatus(PmpApi.ConnectionStatus.S_Down, "login IOException");
			e.printStackTrace();
		}
	}

	public String send(String message) {
		try {
			// the login message carries the password, so it is not printed
			System.out.println("login msg sent");
			// getBytes uses the platform default charset.
			output.write(message.getBytes());
			output.flush();
			this.stopped = false;
			config.running = true;
			try{
				// Each send starts another reader over the connection's input stream; if opening
				// that stream fails, a down status is reported instead of an exception.
				Thread thread = new Thread(new ResponseReader(this));
 				thread.start();
			}catch(Exception e){
				  config.notifyStatus(PmpApi.ConnectionStatus.S_Down,"Exception");
				  e.printStackTrace();
			}
		} catch (IOException e) {
			 config.notifyStatus(
					PmpApi.ConnectionStatus.S_Down, e.getMessage());
			e.printStackTrace();
		}
		// Always returns an empty string; replies arrive through the reader and the processor.
		return "";
	}
}
