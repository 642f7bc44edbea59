package com.ellevio.lib.dev.barcode.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Test peer: a scanner behind piped streams. Each write of the host is answered at once with the
 * next text queued by {@link #answerNext}; {@link #send} sends text unasked, as a scan.
 */
class ScannerPeer {

	final InputStream hostIn;
	final OutputStream hostOut;

	private final PipedOutputStream toHost = new PipedOutputStream();
	private final Queue<String> answers = new ConcurrentLinkedQueue<>();

	ScannerPeer() throws IOException {
		hostIn = new PipedInputStream(toHost, 4096);
		hostOut = new OutputStream() {

			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] bytes, int offset, int length) throws IOException {
				String answer = answers.poll();
				if (answer != null) {
					send(answer);
				}
			}
		};
	}

	void answerNext(String text) {
		answers.add(text);
	}

	void send(String text) throws IOException {
		toHost.write(text.getBytes(StandardCharsets.ISO_8859_1));
		toHost.flush();
	}
}
