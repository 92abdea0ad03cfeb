// Stand-in for the host configuration tool (not the host's code): loads a configuration and calls
// the plug-in's check functions on its Dcm data entries, as the host does.
package host;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.datamodel2.api.model.xpath.CurrentContext;
import eb.tresos.dcmxpath.XPathFunctions;

/**
 * Runs every check function on every DcmDspData and DcmDspPidData entry of a configuration file
 * and prints one line "entry function result" for each call.
 */
public class HostRunner {
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: HostRunner <configuration.xml>");
			System.exit(1);
		}
		DCtxt root;
		try {
			root = DCtxt.load(args[0]);
		} catch (Exception e) {
			System.err.println("cannot load " + args[0] + ": " + e.getMessage());
			System.exit(1);
			return;
		}

		// the functions the host finds by reflection, sorted by name
		List<Method> functions = new ArrayList<Method>();
		for (Method m : XPathFunctions.class.getMethods()) {
			if (Modifier.isStatic(m.getModifiers())
					&& Arrays.equals(m.getParameterTypes(), new Class<?>[] { CurrentContext.class, Object.class })) {
				functions.add(m);
			}
		}
		functions.sort(Comparator.comparing(Method::getName));

		DCtxt dsp = root.xpath.get("as:modconf(\"Dcm\")[1]/DcmConfigSet/*[1]/DcmDsp");
		for (DCtxt data : dsp.get("DcmDspData").any.getEntries()) {
			check(functions, "DcmDspData", data);
		}
		for (DCtxt pid : dsp.get("DcmDspPid").any.getEntries()) {
			for (DCtxt data : pid.get("DcmDspPidData").any.getEntries()) {
				check(functions, "DcmDspPidData", data);
			}
		}
	}

	// calls each function whose name starts with prefix on the entry
	private static void check(List<Method> functions, String prefix, DCtxt entry) throws Exception {
		for (Method m : functions) {
			if (m.getName().startsWith(prefix)) {
				Object result = m.invoke(null, new CurrentContext(entry), entry);
				System.out.println(entry.getName() + " " + m.getName() + " " + result);
			}
		}
	}
}
