package com.ibm.cics.eclipse.common.runtime.tests;

import static org.ops4j.pax.exam.CoreOptions.bundle;
import static org.ops4j.pax.exam.CoreOptions.frameworkProperty;
import static org.ops4j.pax.exam.CoreOptions.junitBundles;

import com.ibm.cics.eclipse.common.runtime.Activator;
import com.ibm.cics.eclipse.common.runtime.WorkspaceUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.runner.RunWith;
import org.ops4j.pax.exam.Configuration;
import org.ops4j.pax.exam.Option;
import org.ops4j.pax.exam.ProbeBuilder;
import org.ops4j.pax.exam.TestProbeBuilder;
import org.ops4j.pax.exam.junit.PaxExam;
import org.ops4j.pax.exam.spi.reactors.ExamReactorStrategy;
import org.ops4j.pax.exam.spi.reactors.PerClass;
import org.osgi.framework.Constants;

/**
 * Runs each test class in a new Equinox framework with the bundles of the example runtime
 * (target/eclipse), the plug-in from target/classes and a fresh workspace whose .metadata exists.
 * The probe contributes the serviceDataFileStream extensions of src/test/resources/plugin.xml.
 */
@RunWith(PaxExam.class)
@ExamReactorStrategy(PerClass.class)
public abstract class EclipseRuntimeTest {

	@Configuration
	public Option[] config() throws IOException {
		File workspace = Files.createTempDirectory("workspace").toFile(); //$NON-NLS-1$
		new File(workspace, ".metadata").mkdir(); //$NON-NLS-1$
		List<Option> options = new ArrayList<Option>();
		options.add(junitBundles());
		options.add(frameworkProperty("osgi.instance.area").value(workspace.toURI().toString())); //$NON-NLS-1$
		options.add(frameworkProperty("org.osgi.framework.bootdelegation").value("com.ibm.jvm")); //$NON-NLS-1$ //$NON-NLS-2$
		Properties config = new Properties();
		InputStream in = new FileInputStream("eclipse/configuration/config.ini"); //$NON-NLS-1$
		try {
			config.load(in);
		} finally {
			in.close();
		}
		for (String entry : config.getProperty("osgi.bundles").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
			String file = entry.replaceFirst("@.*", "").replaceFirst("reference:file:", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (!file.startsWith(Activator.ID)) {
				options.add(bundle("reference:file:" + new File("eclipse/plugins", file).getAbsolutePath())); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		options.add(bundle("reference:file:" + new File("classes").getAbsolutePath())); //$NON-NLS-1$ //$NON-NLS-2$
		return options.toArray(new Option[options.size()]);
	}

	/**
	 * The extension registry reads the plugin.xml of singleton bundles only, and the split package
	 * org.eclipse.core.runtime needs Require-Bundle.
	 */
	@ProbeBuilder
	public TestProbeBuilder probe(TestProbeBuilder probe) {
		probe.setHeader(Constants.BUNDLE_SYMBOLICNAME, "test.probe;singleton:=true"); //$NON-NLS-1$
		probe.setHeader(Constants.REQUIRE_BUNDLE, "org.eclipse.core.runtime"); //$NON-NLS-1$
		return probe;
	}

	protected static File metadata() throws Exception {
		return WorkspaceUtilities.getWorkspaceMetadataDir();
	}

	protected static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
