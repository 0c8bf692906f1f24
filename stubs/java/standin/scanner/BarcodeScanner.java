/*
 * Stand-in for a barcode scanner on an RS-232 line (the device is not available here). Like a
 * scanner set to send a suffix, it writes each code it is given (the arguments, then each line on
 * standard input) followed by CR LF (or -eol CR / LF, for the program's other barcode formats), as
 * SerialBarcodeScanner reads it. The program's barcode sheets encode MYID=<battery id>. Started as
 * its own process on the far end of a pty pair whose near end the program opens:
 *
 *   socat pty,raw,echo=0,link=/dev/ttyUSB8 pty,raw,echo=0,link=/tmp/scan-far &
 *   java -cp target/classes standin.scanner.BarcodeScanner /tmp/scan-far [-eol CRLF|CR|LF] [MYID=1 ...]
 */
package standin.scanner;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BarcodeScanner {

	public static void main(String[] args) throws Exception {
		String eol = "\r\n";
		List<String> codes = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			if ("-eol".equals(args[i]))
				eol = Map.of("CRLF", "\r\n", "CR", "\r", "LF", "\n").get(args[++i].toUpperCase());
			else
				codes.add(args[i]);
		}
		if (args.length == 0 || eol == null) {
			System.err.println("usage: BarcodeScanner FAR_END_OF_PTY_PAIR [-eol CRLF|CR|LF] [CODE ...]  (more codes on standard input)");
			System.exit(2);
		}
		if (!new java.io.File(args[0]).exists() || new java.io.File(args[0]).isFile()) {
			System.err.println(args[0] + " is no pty: start the socat pair first");
			System.exit(2);
		}
		try (OutputStream line = new FileOutputStream(args[0])) {
			for (String code : codes)
				send(line, code, eol);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.ISO_8859_1));
			for (String code; (code = in.readLine()) != null;)
				if (!code.isBlank())
					send(line, code.trim(), eol);
		}
	}

	static void send(OutputStream line, String code, String eol) throws Exception {
		line.write((code + eol).getBytes(StandardCharsets.ISO_8859_1));
		line.flush();
		System.out.println("scanned " + code);
	}
}
