/*
 * A stand-in for the broker's trade server, which can't be had here. It answers the trade
 * client (tradeData.TradeOper) in the client's format, on loopback only, one connection at a
 * time: 4132 issues a new verification code, 4131 checks a login against the accounts in
 * stubs/accounts.txt. Run by itself from the project's folder:
 *   java stubs/TradeServerStub.java [port]
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TradeServerStub {
	private final ServerSocket server;
	/** Each account: type code, account, password, fund account, risk notice, announcement, token. */
	private final List<String[]> accounts = new ArrayList<String[]>();
	private final Random random = new Random();
	/** The last verification code issued, the only one a login may use. */
	private String lastCode;

	/** Listens on loopback at port (0 for a free one), with the accounts of accountsFile. */
	public TradeServerStub(int port, String accountsFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				accounts.add(line.split(",", -1));
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves on a background thread until close(). */
	public TradeServerStub start() {
		Thread thread = new Thread(this::serve, "TradeServerStub");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				answer(socket);
			} catch (IOException e) {
				// a closed server ends the loop; a broken connection ends only itself
			}
		}
	}

	/** Reads a request (head: type, branch id; a field count, the fields) and writes the reply. */
	private void answer(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		int type = in.readInt();
		String departmentId = in.readUTF();
		String[] fields = new String[in.readInt()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = in.readUTF();
		}
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		out.writeInt(type);
		out.writeUTF(departmentId);
		if (type == 4132) {
			authCode(out, fields);
		} else if (type == 4131) {
			login(out, fields);
		} else {
			writeBody(out, "9999", "不支持的请求：" + type, null);
		}
		out.flush();
	}

	/** Fields: code type, code length, reserved. */
	private void authCode(DataOutputStream out, String[] fields) throws IOException {
		int length;
		try {
			length = Integer.parseInt(fields[1]);
		} catch (RuntimeException e) {
			length = 0;
		}
		if (length < 1 || length > 8) {
			writeBody(out, "2001", "验证码长度无效", null);
			return;
		}
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < length; i++) {
			code.append(random.nextInt(10));
		}
		lastCode = code.toString();
		writeBody(out, "0000", "", new String[][] { { "验证码" }, { lastCode } });
	}

	/** Fields: account type code, account, password, mode ("2" code, "3" token), value, count. */
	private void login(DataOutputStream out, String[] fields) throws IOException {
		String[] account = null;
		for (String[] a : accounts) {
			if (a[1].equals(fields[1])) {
				account = a;
			}
		}
		if (account == null) {
			writeBody(out, "1001", "账号不存在", null);
		} else if (!account[2].equals(fields[2])) {
			writeBody(out, "1002", "密码错误", null);
		} else if (!account[0].equals(fields[0])) {
			writeBody(out, "1003", "账号类型不符", null);
		} else if (fields[3].equals("2") && !fields[4].equals(lastCode)) {
			writeBody(out, "1004", "验证码错误", null);
		} else if (fields[3].equals("3") && !fields[4].equals(account[6])) {
			writeBody(out, "1005", "动态令牌错误", null);
		} else if (!fields[3].equals("2") && !fields[3].equals("3")) {
			writeBody(out, "1006", "登录方式无效", null);
		} else {
			writeBody(out, "0000", "登录成功", new String[][] {
					{ "资金账号", "风险提示", "弹出公告" },
					{ account[3], account[4], account[5] } });
		}
	}

	/** The body: code, message, the row count (-1 for no table), each row's cell count and cells. */
	private static void writeBody(DataOutputStream out, String code, String message, String[][] table)
			throws IOException {
		out.writeUTF(code);
		out.writeUTF(message);
		out.writeInt(table == null ? -1 : table.length);
		for (int i = 0; table != null && i < table.length; i++) {
			out.writeInt(table[i].length);
			for (String cell : table[i]) {
				out.writeUTF(cell);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		TradeServerStub stub = new TradeServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 9000,
				"stubs/accounts.txt");
		System.out.println("trade server stand-in on 127.0.0.1:" + stub.getPort());
		stub.serve();
	}
}
