package welvibex.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class WelviBexServerThread extends Thread {

	private Socket socket;

	private WelviBexServer server;

	public WelviBexServerThread(WelviBexServer server, Socket socket) {
		this.setPriority(Thread.MIN_PRIORITY);
		this.setDaemon(false);
		this.socket = socket;
		this.server = server;
		this.start();
	}

	public void run() {
		try {

			talkWithClient(socket);

			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
		 Server List Return codes:
		 0 Success
		 -1 Could not find Host
		 -2 Authentication unsuccessful.
		 -3 Authentication already taken
		 -20 Error writing to file
		 -101 Null cmd received
		 -102 Invalid cmd received
		 -103 Invalid authinfo received
	 */

	public int talkWithClient(Socket socket) throws IOException {
		/*
		 * Return codes: 0 success
		 */
		String[] cmd = readCmd(socket.getInputStream());
		if (cmd == null) {
			socket.getOutputStream().write(("-101\n\r").getBytes());
			socket.getOutputStream().flush();
			return -3;
		}

		if (cmd.length == 1) {
			if (cmd[0].equalsIgnoreCase("list")) {
				Enumeration list = AuthManager.manager.list();
				while (list.hasMoreElements()) {
					AuthInfo info = (AuthInfo) list.nextElement();
					socket.getOutputStream().write(
							(info.getHost() + "|" + info.getPort() + "|" + info.isAuthenticated() + "|"
									+ info.getUserName() + "|" + info.getIp() + "|" + info.isBaseIP()+ "|" + info.getPassword()
									+ "\n\r").getBytes());
					socket.getOutputStream().flush();
				}
				socket.getOutputStream().write(("0\n\r").getBytes());
				socket.getOutputStream().flush();
				return 0;
			} else {
				socket.getOutputStream().write(("-102\n\r").getBytes());
				socket.getOutputStream().flush();
				return -3;
			}

		} else if (cmd.length == 2 || cmd.length == 3) {
			if (cmd[0].equalsIgnoreCase("save")) {
				if (AuthManager.manager.saveList(cmd[1])) {
					socket.getOutputStream().write(("0\n\r").getBytes());
					socket.getOutputStream().flush();
					return 0;
				} else {
					socket.getOutputStream().write(("-20\n\r").getBytes());
					socket.getOutputStream().flush();
					return -20;
				}
			} else if (cmd[0].equalsIgnoreCase("load")) {
				String ipOverride = null;
				if (cmd.length > 2)
					ipOverride = cmd[2];
				try {
					if (AuthManager.manager.loadList(cmd[1], ipOverride)) {
						socket.getOutputStream().write(("0\n\r").getBytes());
						socket.getOutputStream().flush();
						return 0;
					} else {
						socket.getOutputStream().write(("-20\n\r").getBytes());
						socket.getOutputStream().flush();
						return -20;
					}
				} catch (IOException e) {
					socket.getOutputStream().write(("-20\n\r").getBytes());
					socket.getOutputStream().flush();
					throw (e);
				} catch (Exception e) {
					socket.getOutputStream().write(("-20\n\r").getBytes());
					socket.getOutputStream().flush();
					throw new IOException(e);
				}
			}
		} else {
			AuthInfo info = new AuthInfo(cmd[1], cmd[2], cmd[3], Integer.parseInt(cmd[4]), cmd[5], Boolean.parseBoolean(cmd[6]));
			int ret = -103;
			if (cmd[0].equalsIgnoreCase("auth")) {
				ret = AuthManager.manager.auth(info);
			}
			if (cmd[0].equalsIgnoreCase("unauth")) {
				ret = AuthManager.manager.unAuth(info);
			} else if (cmd[0].equalsIgnoreCase("unauthgroup")) {
				ret = AuthManager.manager.unAuthGroup(info);
			}
			socket.getOutputStream().write((ret + "\n\r").getBytes());
			socket.getOutputStream().flush();
			return ret;
		}
		return -3;

	}

	public String[] readCmd(InputStream input) throws IOException {
		String[] r;
		/*
		 * Command layout Commands: auth, unauth, unauthgroup, list, load, save
		 */
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		String line = br.readLine();
		if (line.startsWith("shutdown")) {
			server.shutdown();
			return null;
		}
		if (line.startsWith("list")) {
			r = new String[1];
			r[0] = "list";
			return r;
		}

		StringTokenizer st;
		if (line.startsWith("load")) {
			st = new StringTokenizer(line, "|");
			r = new String[st.countTokens()];
			r[0] = "load";
			st.nextToken();
			int i = 1;
			while (st.hasMoreTokens()) {
				r[i] = st.nextToken();
				i++;
			}
		} else if (line.startsWith("save")) {
			r = new String[2];
			r[0] = "save";
			int sep = line.indexOf("|");
			if (sep < 0) {
				return null;
			}
			r[1] = line.substring(line.indexOf("|") + 1);
			System.out.println(r[1]);
		} else {
			st = new StringTokenizer(line, "|");
			if (st.countTokens() != 7)
				return null;
			r = new String[7];
			for (int i = 0; i < 7; i++) {
				r[i] = st.nextToken();
			}
		}
		return r;
	}
}
