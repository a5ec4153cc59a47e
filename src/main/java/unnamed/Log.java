package unnamed;

/** Debug logging helpers. */
public final class Log {
	private Log() {
	}

	/** Prints which code path (tag) runs on which thread. */
	public static void trace(String tag) {
		System.err.println(new StringBuffer().append('[').append(tag).append("] ")
				.append(Thread.currentThread().getName()).toString());
	}

	/** Returns the text prefixed with the current date and time. */
	public static String format(String text) {
		return new StringBuffer()
				.append(Painter.formatDateTime(System.currentTimeMillis()))
				.append(' ').append(text).toString();
	}
}
