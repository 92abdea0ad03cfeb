// Stand-in for the host's data-model API (not the host's code): a context on one configuration node.
package dreisoft.tresos.datamodel2.api.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A context on one node of a configuration loaded from XML, where every container, list, entry,
 * parameter and reference is an element named by its short name. The node may not exist; such a
 * context has no entries, no value and no valid reference.
 */
public class DCtxt {
	// namespace of the "as:" XPath functions
	private static final String AS_NS = "urn:dcmxpath:as";

	public final XPathAccess xpath = new XPathAccess();
	public final AnyAccess any = new AnyAccess();
	public final RefAccess ref = new RefAccess();
	public final VarAccess var = new VarAccess();

	final Document doc;
	private final Element node;

	private DCtxt(Document doc, Element node) {
		this.doc = doc;
		this.node = node;
	}

	// loads a configuration file and gives the context on its root element
	public static DCtxt load(String fileName) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(fileName));
		return new DCtxt(doc, doc.getDocumentElement());
	}

	public boolean isExisting(String path) {
		return get(path).node != null;
	}

	// follows a relative path such as "DcmDspDidControl/DcmDspDidFreezeCurrentState"
	public DCtxt get(String path) {
		DCtxt found = this;
		for (String name : path.split("/")) {
			DCtxt parent = found;
			found = new DCtxt(doc, null);
			for (DCtxt entry : parent.any.getEntries()) {
				if (name.equals(entry.getName())) {
					found = entry;
					break;
				}
			}
		}
		return found;
	}

	public String getName() {
		return node == null ? null : node.getNodeName();
	}

	public String getShortName() {
		return getName();
	}

	/**
	 * XPath 1.0 from this node, with as:modconf("Module") giving the module's configurations.
	 */
	public class XPathAccess {
		public DCtxt get(String expression) {
			javax.xml.xpath.XPath xp = XPathFactory.newInstance().newXPath();
			xp.setNamespaceContext(new NamespaceContext() {
				public String getNamespaceURI(String prefix) {
					return "as".equals(prefix) ? AS_NS : XMLConstants.NULL_NS_URI;
				}

				public String getPrefix(String uri) {
					return null;
				}

				public Iterator<String> getPrefixes(String uri) {
					return null;
				}
			});
			xp.setXPathFunctionResolver((name, arity) -> AS_NS.equals(name.getNamespaceURI())
					&& "modconf".equals(name.getLocalPart()) ? args -> modules((String) args.get(0)) : null);
			try {
				Node found = (Node) xp.evaluate(expression, node == null ? doc : node, XPathConstants.NODE);
				return new DCtxt(doc, found instanceof Element ? (Element) found : null);
			} catch (XPathExpressionException e) {
				throw new IllegalArgumentException(expression, e);
			}
		}

		// the elements of the root that configure the named module
		private NodeList modules(String module) {
			List<Node> found = new ArrayList<Node>();
			for (DCtxt entry : new DCtxt(doc, doc.getDocumentElement()).any.getEntries()) {
				if (module.equals(entry.getName())) {
					found.add(entry.node);
				}
			}
			return new NodeList() {
				public Node item(int index) {
					return index < found.size() ? found.get(index) : null;
				}

				public int getLength() {
					return found.size();
				}
			};
		}
	}

	/**
	 * The entries of a list: its child elements, in file order.
	 */
	public class AnyAccess {
		public List<DCtxt> getEntries() {
			List<DCtxt> entries = new ArrayList<DCtxt>();
			for (Node n = node == null ? null : node.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					entries.add(new DCtxt(doc, (Element) n));
				}
			}
			return entries;
		}
	}

	/**
	 * A reference, whose value is its target's path below the root, e.g. "/Dcm/DcmConfigSet/Set0".
	 */
	public class RefAccess {
		public boolean isValidRef() {
			return node != null && getRef().node != null;
		}

		public DCtxt getRef() {
			String path = var.getString();
			return new DCtxt(doc, doc.getDocumentElement())
					.get(path == null ? "" : path.replaceFirst("^/", ""));
		}
	}

	/**
	 * A parameter's value: its text, "true" or "false" for a boolean.
	 */
	public class VarAccess {
		public String getString() {
			return node == null ? null : node.getTextContent().trim();
		}

		public boolean getBool() {
			return Boolean.parseBoolean(getString());
		}
	}
}
