/*
 * Stand-in for a GNAT Box firewall, a host these machines lack. It speaks the RMC user authentication
 * protocol over TLS on a port of this machine, written from quarito.rmc and its auth commands:
 * cmd 400 (challenge get) is answered with its body echoed, cmd 401 (validate response) with lResult 0
 * and an lTimeExpire when identity and response match a line of the users file, 1 when not, and the
 * keep-alive (cmd 1) with its header. With -35 it behaves as a 3.5 firewall: a 396-byte challenge is
 * refused with errno set and no body, 392-byte bodies are taken.
 *
 * Start: java -cp target/welvibex.jar gnatbox.FirewallStandIn PORT USERS_FILE [-35]
 * USERS_FILE holds identity=response lines; the key is stubs/gnatbox/firewall.p12 (or -Dfirewall.keystore).
 */
package gnatbox;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FirewallStandIn {

	private static final int SIGNATURE = 1380795185;
	private static final int EXPIRE_SECONDS = 3600;

	private final Properties users = new Properties();
	private final boolean is35;

	public FirewallStandIn(String usersFile, boolean is35) throws IOException {
		this.is35 = is35;
		try (FileInputStream in = new FileInputStream(usersFile)) {
			users.load(in);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("Usage: FirewallStandIn PORT USERS_FILE [-35]");
			System.exit(1);
		}
		FirewallStandIn firewall = new FirewallStandIn(args[1], args.length > 2 && args[2].equals("-35"));
		char[] pass = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("firewall.keystore", "stubs/gnatbox/firewall.p12"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		ServerSocket server = tls.getServerSocketFactory().createServerSocket(Integer.parseInt(args[0]));
		System.out.println("Firewall stand-in (" + (firewall.is35 ? "3.5" : "3.6") + ") on port " + args[0]);
		while (true) {
			Socket client = server.accept();
			new Thread(() -> firewall.serve(client)).start();
		}
	}

	/** Answers the commands of one connection until the client closes it */
	void serve(Socket socket) {
		String identity = "-";
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true) {
				in.readInt();
				short cmd = in.readShort();
				in.readShort();
				int main = in.readInt();
				int extra = in.readInt();
				in.skipNBytes(88);
				byte[] body = new byte[main + extra];
				in.readFully(body);
				if (main >= 384) {
					identity = text(body, 0);
				}
				if (cmd == 400 && is35 && main == 396) {
					reply(out, cmd, 1, new byte[0]);
					log(cmd, identity, "refused: 3.5 firewall");
				} else if (cmd == 400) {
					reply(out, cmd, 0, body);
					log(cmd, identity, "challenge (" + main + " bytes)");
				} else if (cmd == 401) {
					boolean ok = main >= 384 && text(body, 256).equals(users.getProperty(identity));
					byte[] result = ByteBuffer.allocate(8).putInt(ok ? 0 : 1).putInt(ok ? EXPIRE_SECONDS : 0).array();
					reply(out, cmd, 0, result);
					log(cmd, identity, (ok ? "OK" : "FAILED") + " (" + main + " bytes)");
				} else if (cmd == 1) {
					reply(out, cmd, 0, new byte[0]);
					log(cmd, identity, "keep-alive");
				} else {
					reply(out, cmd, 2, new byte[0]);
					log(cmd, identity, "unknown command");
				}
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			System.out.println("connection ended: " + e.getMessage());
		}
	}

	private static void reply(DataOutputStream out, short cmd, int errno, byte[] body) throws IOException {
		out.writeInt(SIGNATURE);
		out.writeShort(cmd);
		out.writeShort(1);
		out.writeInt(body.length);
		out.writeInt(0);
		out.writeShort(errno);
		out.writeShort(0);
		out.write(new byte[80]);
		out.writeInt(0);
		out.write(body);
		out.flush();
	}

	/** The NUL-terminated text of a 128-byte field */
	private static String text(byte[] body, int offset) {
		int end = offset;
		while (end < offset + 128 && body[end] != 0) {
			end++;
		}
		return new String(body, offset, end - offset);
	}

	private static synchronized void log(short cmd, String identity, String result) {
		System.out.println("cmd " + cmd + " identity " + identity + ": " + result);
	}
}
