/*
 * Stand-in for the vendor JVM's dump API, which this JVM does not have. It holds only the member
 * that ServiceDataCollector calls: JavaDump() writes a javacore file with the stacks of the running
 * threads to user.dir. It goes on the boot class path and reaches bundles by boot delegation
 * (org.osgi.framework.bootdelegation=com.ibm.jvm).
 */
package com.ibm.jvm;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;

public class Dump {

	private static int count;

	public static synchronized void JavaDump() throws IOException {
		String name = String.format("javacore.%1$tY%1$tm%1$td.%1$tH%1$tM%1$tS.%2$d.%3$04d.txt", //$NON-NLS-1$
				new Date(), ProcessHandle.current().pid(), ++count);
		PrintWriter out = new PrintWriter(new FileWriter(new File(System.getProperty("user.dir"), name))); //$NON-NLS-1$
		try {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				out.println("3XMTHREADINFO \"" + thread.getKey().getName() + "\" " + thread.getKey().getState()); //$NON-NLS-1$ //$NON-NLS-2$
				for (StackTraceElement element : thread.getValue()) {
					out.println("4XESTACKTRACE at " + element); //$NON-NLS-1$
				}
			}
		} finally {
			out.close();
		}
	}
}
