/*
 * Stand-in for the BS200 Wi-Fi dash-cam, which can't be had here. It is not a rebuilt device, only a
 * plain one on 127.0.0.1 that lets the app's code run: the control link on TCP 10001 (each message a
 * 20-byte little-endian header [4004, body length, 1, retrans, 0], then STX 'S' text ETX), JPEG
 * frames on 20001 (front camera) and 20002 (rear camera) while jpeg_on asks for that side (header
 * and payload in two writes), and FTP through Apache FtpServer (user root, empty password) on a free
 * port over its storage: blacksensor/{rec,event,park,manual}/ and a writable config/. It answers from
 * the state it holds (its serial, the login, recording and streaming, the clock it was set to, the
 * settings it read from config/ on refresh, its reboots) and keeps the messages it was sent.
 */
package com.fenvalix.bsdrive.stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public final class BS200DashCam implements Closeable {
	/** One message read on the control link. */
	public record Message(String text, int retrans) {}

	public final String serial;
	public final File storage;
	public final List<Message> received = new CopyOnWriteArrayList<>();
	/** False: a device that has hung; it still reads but no longer answers. */
	public volatile boolean answering = true;
	/** Pause between a frame's header and its JPEG payload; 0 sends the frame in one write. */
	public volatile int headerGapMillis = 50;
	public volatile boolean recording = true;
	/** The side being streamed: 0 front, 1 rear, -1 none. */
	public volatile int streaming = -1;
	public volatile LocalDateTime clock;
	/** What it read from config/blacksensor.cfg on the last refresh. */
	public final Map<String, String> settings = new ConcurrentHashMap<>();
	public volatile int reboots;

	private final FtpServer ftp;
	private final Listener ftpListener;
	private final UserManager users;
	private final List<Closeable> open = new CopyOnWriteArrayList<>();
	private final List<Socket> streams = new CopyOnWriteArrayList<>();
	private final List<Thread> threads = new CopyOnWriteArrayList<>();
	private volatile boolean closed;

	private interface Work {
		void run() throws Exception;
	}

	private interface Session {
		void run(Socket socket) throws Exception;
	}

	public BS200DashCam(String serial) throws Exception {
		this.serial = serial;
		storage = Files.createTempDirectory("bs200").toFile();
		for (String dir : new String[] {"rec", "event", "park", "manual"}) {
			new File(storage, "blacksensor/" + dir).mkdirs();
		}
		new File(storage, "config").mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		ftpListener = listener.createListener();
		factory.addListener("default", ftpListener);
		users = new PropertiesUserManagerFactory().createUserManager();
		setLinkRate(0);
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();
		listen(10001, this::control);
		listen(20001, socket -> stream(socket, 0));
		listen(20002, socket -> stream(socket, 1));
	}

	public int ftpPort() {
		return ftpListener.getPort();
	}

	/** The Wi-Fi link's speed for FTP downloads in bytes per second, 0 for no limit. */
	public void setLinkRate(int bytesPerSecond) throws FtpException {
		BaseUser user = new BaseUser();
		user.setName("root");
		user.setPassword("");
		user.setHomeDirectory(storage.getPath());
		user.setAuthorities(List.of(new WritePermission(), new TransferRatePermission(bytesPerSecond, 0)));
		users.save(user);
	}

	/** The camera saving a recording of size bytes as blacksensor/folder/name, finished at time. */
	public File record(String folder, String name, int size, long time) throws IOException {
		File file = new File(storage, "blacksensor/" + folder + "/" + name);
		byte[] data = new byte[size];
		new Random(name.hashCode()).nextBytes(data);
		Files.write(file.toPath(), data);
		file.setLastModified(time);
		return file;
	}

	/** The video link drops: the stream connections close and no frame reaches the phone. */
	public void dropStreams() throws IOException {
		for (Socket socket : streams) {
			socket.close();
		}
	}

	private void start(Work work) {
		Thread thread = new Thread(() -> {
			try {
				work.run();
			} catch (Exception e) {
				// a closed connection ends its thread
			}
		}, "bs200-dashcam");
		thread.setDaemon(true);
		threads.add(thread);
		thread.start();
	}

	private void listen(int port, Session session) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		open.add(server);
		start(() -> {
			while (!closed) {
				Socket socket = server.accept();
				open.add(socket);
				start(() -> {
					try (socket) {
						session.run(socket);
					}
				});
			}
		});
	}

	private static byte[] header(int length) {
		return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(4004).putInt(length).putInt(1).putInt(0)
				.putInt(0).array();
	}

	private void control(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		boolean loggedIn = false;
		byte[] head = new byte[20];
		while (true) {
			in.readFully(head);
			ByteBuffer fields = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			fields.getInt();
			byte[] body = new byte[fields.getInt()];
			fields.getInt();
			int retrans = fields.getInt();
			in.readFully(body);
			String text = new String(body, 2, body.length - 3, StandardCharsets.US_ASCII);
			received.add(new Message(text, retrans));
			if (!answering) {
				continue;
			}
			Map<String, String> field = new HashMap<>();
			for (String pair : text.split(";")) {
				String[] kv = pair.split("=", 2);
				field.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
			String reply;
			if ("login".equals(field.get("type"))) {
				loggedIn = serial.equals(field.get("serial"));
				reply = "type=login;result=" + (loggedIn ? "ack" : "nack");
			} else if ("control".equals(field.get("type"))) {
				String cmd = field.get("cmd");
				reply = "type=control;cmd=" + cmd + ";result=" + (loggedIn && control(cmd, field) ? "ack" : "nack");
			} else {
				continue;
			}
			byte[] answer = ("\u0002S" + reply + "\u0003").getBytes(StandardCharsets.US_ASCII);
			out.write(header(answer.length));
			out.write(answer);
			out.flush();
		}
	}

	private boolean control(String cmd, Map<String, String> field) {
		switch (String.valueOf(cmd)) {
		case "record_on":
		case "record_off":
			recording = cmd.equals("record_on");
			return true;
		case "jpeg_on":
			streaming = "1".equals(field.get("mode")) ? 1 : 0;
			return true;
		case "jpeg_off":
			streaming = -1;
			return true;
		case "time":
			try {
				String date = field.get("date");
				String time = field.get("time");
				clock = LocalDateTime.of(2000 + Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(2, 4)),
						Integer.parseInt(date.substring(0, 2)), Integer.parseInt(time.substring(0, 2)),
						Integer.parseInt(time.substring(2, 4)), Integer.parseInt(time.substring(4, 6)));
				return true;
			} catch (RuntimeException e) {
				return false;
			}
		case "refresh":
			try {
				for (String line : Files.readAllLines(new File(storage, "config/blacksensor.cfg").toPath())) {
					String[] kv = line.split("=", 2);
					if (kv.length == 2) {
						settings.put(kv[0].trim(), kv[1].trim());
					}
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		case "reboot":
			streaming = -1;
			recording = true;
			reboots++;
			return true;
		default:
			return false;
		}
	}

	private void stream(Socket socket, int side) throws Exception {
		streams.add(socket);
		OutputStream out = socket.getOutputStream();
		for (int frame = 0; !closed; ) {
			if (streaming != side) {
				Thread.sleep(20);
				continue;
			}
			byte[] jpeg = camera(side, frame++);
			byte[] data = ByteBuffer.allocate(20 + jpeg.length).put(header(jpeg.length)).put(jpeg).array();
			int split = headerGapMillis > 0 ? 20 : data.length;
			out.write(data, 0, split);
			out.flush();
			Thread.sleep(headerGapMillis);
			out.write(data, split, data.length - split);
			out.flush();
			Thread.sleep(200);
		}
	}

	/** One picture of a camera: the front one takes 640x480, the rear one 960x720. */
	private static byte[] camera(int side, int frame) throws IOException {
		BufferedImage image = new BufferedImage(side == 0 ? 640 : 960, side == 0 ? 480 : 720, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(frame * 40 % 256, side * 200, 90));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	@Override
	public void close() throws IOException {
		closed = true;
		ftp.stop();
		for (Closeable closeable : open) {
			closeable.close();
		}
		for (Thread thread : threads) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		try (Stream<Path> files = Files.walk(storage.toPath())) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
