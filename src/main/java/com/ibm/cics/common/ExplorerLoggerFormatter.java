package com.ibm.cics.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Formats trace records one to a line: time, level, thread, source class and method, and the
 * message with its parameters filled in, followed by the stack trace of the record's throwable.
 * The head starts each trace file.
 */
public class ExplorerLoggerFormatter extends Formatter {

	private final String head;

	public ExplorerLoggerFormatter(String head) {
		this.head = head;
	}

	@Override
	public String getHead(Handler handler) {
		return head + System.lineSeparator();
	}

	@Override
	public String format(LogRecord record) {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		writer.printf("%1$tF %1$tT.%1$tL %2$s [%3$d] %4$s.%5$s %6$s%n", new Date(record.getMillis()), record.getLevel(), //$NON-NLS-1$
				record.getThreadID(), record.getSourceClassName(), record.getSourceMethodName(), formatMessage(record));
		if (record.getThrown() != null) {
			record.getThrown().printStackTrace(writer);
		}
		writer.flush();
		return text.toString();
	}
}
