/*
 * Parses a web.xml file once at construction into four lookup tables: context parameters by name,
 * filters by filter class, filter mappings grouped by filter name, and taglib URIs to locations.
 * Context params, filters and mappings are built by parseNode, which matches an element's direct
 * children against named ConstructorArgument objects and passes their values, in argument order,
 * to a cached constructor; nested and repeated children are handled by argument subclasses that
 * recurse into parseNode. Any read or parse failure leaves the tables empty, and the getters only
 * read them.
 */
package com.bea.workshop.web.project.core.util.webxml.impl;

import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.util.IWebXMLProperties;
import com.bea.workshop.web.project.core.util.webxml.IContextParam;
import com.bea.workshop.web.project.core.util.webxml.IFilter;
import com.bea.workshop.web.project.core.util.webxml.IFilterMapping;
import com.bea.workshop.web.project.core.util.webxml.IIcon;
import com.bea.workshop.web.project.core.util.xml.AbstractBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class WebXMLPropertyBuilder extends AbstractBuilder implements
		IWebXMLProperties {

	private final Map<String, String> _webXMLTLDURIRelativePathMappings = new HashMap<String, String>();

	private final Map<String, IContextParam> _webXMLContextParams = new HashMap<String, IContextParam>();

	private final Map<String, IFilter> _webXMLFilters = new HashMap<String, IFilter>();

	/**
	 * Each list holds the mappings of one filter name in document order and is created on the
	 * first mapping with that name.
	 */
	private final Map<String, Collection<IFilterMapping>> _webXMLFilterMappings = new HashMap<String, Collection<IFilterMapping>>();

	/**
	 * Constructors are looked up on first use and kept in static fields shared by all builders.
	 */
	private static Constructor<DescribableParamImpl> _describableParamImpl;

	private static Constructor<FilterImpl> _filterImpl;

	private static Constructor<FilterMappingImpl> _filterMappingImpl;

	private static Constructor<IconImpl> _iconImpl;

	public WebXMLPropertyBuilder(final IFile webxml) {
		InputStream webxmlContents = null;
		Document document = null;
		try {
			// Passing true reads the file even when it is out of sync with the file system; a
			// CoreException here is logged below and leaves the tables empty.
			webxmlContents = webxml.getContents(true);
			DocumentBuilder builder = getDocumentBuilder(false);
			// Warnings and recoverable errors are reported and parsing goes on; a fatal error is
			// reported, then rethrown so parsing stops and the SAXException catch below sees it,
			// leaving document null.
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException spe) throws SAXException {
					WebXMLPropertyBuilder.this.handleParseException(spe);
				}

				public void error(SAXParseException spe) throws SAXException {
					WebXMLPropertyBuilder.this.handleParseException(spe);
				}

				public void fatalError(SAXParseException spe)
						throws SAXException {
					WebXMLPropertyBuilder.this.handleParseException(spe);
					throw spe;
				}
			});

			if (webxmlContents != null) {
				// The parent folder's file system location serves as the system id against which
				// relative references in the file, such as a DTD path, are resolved.
				String baseReference = webxml.getParent().getLocation()
						.toString();
				document = builder.parse(webxmlContents, baseReference);
			}
		} catch (SAXException se) {
			handleParseException(se);
		} catch (IOException ioe) {
			handleParseException(ioe);
		} catch (ParserConfigurationException pce) {
			handleParseException(pce);
		} catch (CoreException ce) {
			LoggingService.logException(WebProjectCorePlugin.getDefault(), ce);
		} finally {
			// The stream is closed on every path; a failure to close is ignored because parsing
			// has already finished.
			if (webxmlContents != null) {
				try {
					webxmlContents.close();
				} catch (IOException ioe) {
				}
			}
		}

		// With no document all four tables stay empty, so lookups return null or an empty
		// collection.
		if (document != null) {
			// getElementsByTagName matches at any depth in document order; a later context-param
			// with the same name replaces an earlier one.
			NodeList contextParams = document
					.getElementsByTagName("context-param");

			for (int i = 0; i < contextParams.getLength(); i++) {
				Node nextContextParam = contextParams.item(i);
				IContextParam newParam = parseContextParam(nextContextParam);

				if (newParam != null) {
					_webXMLContextParams.put(newParam.getParamName(), newParam);
				}
			}

			NodeList filters = document.getElementsByTagName("filter");

			for (int i = 0; i < filters.getLength(); i++) {
				Node nextFilter = filters.item(i);
				IFilter newFilter = parseFilter(nextFilter);

				if (newFilter != null) {
					// Filters are keyed by filter class, not filter name, so two filters sharing a
					// class keep only the last.
					_webXMLFilters.put(newFilter.getFilterClass(), newFilter);
				}
			}

			NodeList filterMappings = document
					.getElementsByTagName("filter-mapping");

			for (int i = 0; i < filterMappings.getLength(); i++) {
				Node nextFilterMapping = filterMappings.item(i);
				IFilterMapping newFilterMapping = parseFilterMapping(nextFilterMapping);

				if (newFilterMapping != null) {
					String name = newFilterMapping.getFilterName();
					Collection<IFilterMapping> mappings = _webXMLFilterMappings
							.get(name);

					if (mappings == null) {
						mappings = new ArrayList<IFilterMapping>();
						_webXMLFilterMappings.put(name, mappings);
					}

					mappings.add(newFilterMapping);
				}
			}

			NodeList taglibs = document.getElementsByTagName("taglib");

			for (int i = 0; i < taglibs.getLength(); i++) {
				// An absent child yields an empty string, and an entry needs both trimmed values
				// non-empty; a repeated URI keeps the last location.
				String taglibURI = readTextofChild(taglibs.item(i),
						"taglib-uri").trim();
				String taglibLocation = readTextofChild(taglibs.item(i),
						"taglib-location").trim();
				if (!StringUtil.isEmpty(taglibURI)
						&& !StringUtil.isEmpty(taglibLocation)) {
					_webXMLTLDURIRelativePathMappings.put(taglibURI,
							taglibLocation);
				}
			}
		}
	}

	public IContextParam getContextParamByName(final String name) {
		return _webXMLContextParams.get(name);
	}

	private Constructor<DescribableParamImpl> getDescribableParamImplConstructor()
			throws NoSuchMethodException {
		if (_describableParamImpl == null) {
			_describableParamImpl = DescribableParamImpl.class.getConstructor(
					new Class[] { String.class, String.class, String.class });
		}
		return _describableParamImpl;
	}

	public IFilter getFilterByClass(final String filterClass) {
		return _webXMLFilters.get(filterClass);
	}

	private Constructor<FilterImpl> getFilterImplConstructor()
			throws NoSuchMethodException {
		if (_filterImpl == null) {
			_filterImpl = FilterImpl.class.getConstructor(new Class[] {
					String.class, String.class, IIcon.class, String.class,
					String.class, List.class });
		}
		return _filterImpl;
	}

	public Collection<IFilterMapping> getFilterMappingsByName(
			final String filterName) {
		Collection<IFilterMapping> mappings = _webXMLFilterMappings
				.get(filterName);
		// Unknown names give an immutable empty list rather than null; known names return the
		// stored list itself.
		if (mappings == null) {
			mappings = Collections.emptyList();
		}
		return mappings;
	}

	private Constructor<FilterMappingImpl> getFilterMappingImplConstructor()
			throws NoSuchMethodException {
		if (_filterMappingImpl == null) {
			_filterMappingImpl = FilterMappingImpl.class.getConstructor(
					new Class[] { String.class, String.class, String.class,
							List.class });
		}
		return _filterMappingImpl;
	}

	private Constructor<IconImpl> getIconImplConstructor()
			throws NoSuchMethodException {
		if (_iconImpl == null) {
			_iconImpl = IconImpl.class.getConstructor(new Class[] {
					String.class, String.class });
		}
		return _iconImpl;
	}

	/**
	 * With several children each piece is trimmed before joining, so inner spacing is lost, and an
	 * unresolved entity reference appears as &name;: text "a ", reference x, text " b" gives
	 * a&x;b. With no children the result is empty.
	 */
	private String getTextContents(Node parent) {
		NodeList children = parent.getChildNodes();

		if (children.getLength() == 1) {
			return children.item(0).getNodeValue().trim();
		} else {
			StringBuffer buffer = new StringBuffer();
			for (Node child = parent.getFirstChild(); child != null; child = child
					.getNextSibling()) {
				if (child.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
					String reference = child.getNodeValue();
					if (reference == null && child.getNodeName() != null) {
						reference = "&" + child.getNodeName() + ";";
					}
					if (reference != null) {
						buffer.append(reference.trim());
					}
				} else {
					buffer.append(child.getNodeValue().trim());
				}
			}

			return buffer.toString().trim();
		}
	}

	public String getTLDMapping(String tldKey) {
		return _webXMLTLDURIRelativePathMappings.get(tldKey);
	}

	/**
	 * Builds one T from the direct element children of parseNode. Each child whose tag matches an
	 * argument name sets that argument's value; plain arguments keep the last occurrence, list
	 * arguments append. Values go to the constructor in the order of args, which must match its
	 * parameters. Returns null when a required value is missing or construction fails.
	 */
	private <T> T parseNode(Node parseNode, Constructor<T> constructor,
			ConstructorArgument... args) {
		HashMap<String, ConstructorArgument> argMap = new HashMap<String, ConstructorArgument>();

		for (ConstructorArgument arg : args) {
			// The same arguments serve each element of a list, so a value must not outlive its element.
			arg._value = null;
			argMap.put(arg.getName(), arg);
		}

		NodeList children = parseNode.getChildNodes();

		if (children != null) {
			// Only direct children are scanned; text, comments and unmatched tags are skipped, and
			// deeper elements are reached only through complex arguments.
			for (int j = 0; j < children.getLength(); j++) {
				Node nextChild = children.item(j);

				if (nextChild.getNodeType() == Node.ELEMENT_NODE) {
					String name = nextChild.getNodeName();
					ConstructorArgument arg = argMap.get(name);

					if (arg != null) {
						arg.setValue(nextChild);
					}
				}
			}
		}

		Object[] values = new Object[args.length];

		for (int i = 0; i < args.length; i++) {
			Object value = args[i].getValue();

			// A required argument with no matching child stays null and the whole element is
			// discarded; an empty element still counts, since its text is an empty string.
			if (args[i].isRequired() && value == null) {
				return null;
			} else {
				values[i] = value;
			}
		}

		T returnValue = null;

		try {
			// Reflection failures are logged and give null, which callers treat like a missing
			// required child.
			returnValue = constructor.newInstance(values);
		} catch (InvocationTargetException ite) {
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), ite);
		} catch (IllegalAccessException iae) {
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), iae);
		} catch (IllegalArgumentException iae) {
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), iae);
		} catch (InstantiationException ie) {
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), ie);
		}

		return returnValue;
	}

	private IContextParam parseContextParam(Node contextParamNode) {
		IContextParam newParam = null;

		try {
			Constructor<DescribableParamImpl> constructor = getDescribableParamImplConstructor();

			// Argument order name, value, description matches DescribableParamImpl's three String
			// parameters; a missing param-name or param-value skips the entry.
			newParam = parseNode(contextParamNode, constructor,
					new ConstructorArgument("param-name", true),
					new ConstructorArgument("param-value", true),
					new ConstructorArgument("description", false));
		} catch (SecurityException se) {
			// A failed constructor lookup is logged and the element is skipped.
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), se);
		} catch (NoSuchMethodException nsme) {
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), nsme);
		}

		return newParam;
	}

	private IFilter parseFilter(Node filterNode) {
		IFilter newFilter = null;

		try {
			Constructor<FilterImpl> filterConstructor = getFilterImplConstructor();
			Constructor<IconImpl> iconConstructor = getIconImplConstructor();
			Constructor<DescribableParamImpl> initParamConstructor = getDescribableParamImplConstructor();

			// The six arguments follow FilterImpl's parameter order; icon becomes an IconImpl and
			// each init-param a DescribableParamImpl, so an init-param lacking name or value is
			// dropped without dropping the filter.
			newFilter = parseNode(filterNode, filterConstructor,
					new ConstructorArgument("description", false),
					new ConstructorArgument("display-name", false),
					new ComplexConstructorArgument("icon", false,
							iconConstructor,
							new ConstructorArgument("large-icon", false),
							new ConstructorArgument("small-icon", false)),
					new ConstructorArgument("filter-name", true),
					new ConstructorArgument("filter-class", true),
					new ComplexListConstructorArgument("init-param", false,
							initParamConstructor,
							new ConstructorArgument("param-name", true),
							new ConstructorArgument("param-value", true),
							new ConstructorArgument("description", false)));
		} catch (SecurityException se) {
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), se);
		} catch (NoSuchMethodException nsme) {
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), nsme);
		}

		return newFilter;
	}

	private IFilterMapping parseFilterMapping(Node filterMappingNode) {
		IFilterMapping newFilterMapping = null;

		try {
			Constructor<FilterMappingImpl> filterMappingConstructor = getFilterMappingImplConstructor();
			// Only filter-name is required; url-pattern and servlet-name keep their last
			// occurrence, and every dispatcher child is collected in order, e.g. REQUEST then
			// FORWARD gives that two-item list.
			newFilterMapping = parseNode(filterMappingNode,
					filterMappingConstructor, new ConstructorArgument(
							"filter-name", true), new ConstructorArgument(
							"url-pattern", false), new ConstructorArgument(
							"servlet-name", false),
					new SimpleListConstructorArgument("dispatcher", false));
		} catch (SecurityException se) {
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), se);
		} catch (NoSuchMethodException nsme) {
			LoggingService.logFatal(WebProjectCorePlugin.getDefault(), nsme);
		}

		return newFilterMapping;
	}

	/**
	 * Text of the first direct child element with the given tag, through getTextContents, or an
	 * empty string when there is none.
	 */
	private String readTextofChild(Node node, final String childName) {
		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& child.getNodeName().equals(childName)) {
				return getTextContents(child);
			}
		}
		return "";
	}

	/**
	 * A named slot for one constructor parameter; _value holds what setValue produced and is reset
	 * by parseNode before each use.
	 */
	private class ConstructorArgument {
		private final boolean _isRequired;

		private final String _name;

		protected Object _value;

		public ConstructorArgument(final String name, final boolean isRequired) {
			_name = name;
			_isRequired = isRequired;
		}

		public String getName() {
			return _name;
		}

		public Object getValue() {
			return _value;
		}

		public boolean isRequired() {
			return _isRequired;
		}

		/**
		 * Takes the full text content without trimming, so whitespace around a value in the file
		 * is kept.
		 */
		public void setValue(final Node valueNode) {
			_value = valueNode.getTextContent();
		}
	}

	/**
	 * Its value is built from the child element by a nested parseNode call with its own arguments,
	 * and is null if a nested required child is missing.
	 */
	private class ComplexConstructorArgument extends ConstructorArgument {
		protected final Constructor _constructor;

		protected final ConstructorArgument[] _complexArguments;

		public ComplexConstructorArgument(final String name,
				final boolean isRequired, final Constructor complexConstructor,
				final ConstructorArgument... complexArguments) {
			super(name, isRequired);
			_constructor = complexConstructor;
			_complexArguments = complexArguments;
		}

		@Override
		public void setValue(Node valueNode) {
			_value = parseNode(valueNode, _constructor, _complexArguments);
		}
	}

	private class ComplexListConstructorArgument extends
			ComplexConstructorArgument {
		public ComplexListConstructorArgument(final String name,
				final boolean isRequired, final Constructor complexConstructor,
				final ConstructorArgument... complexTypes) {
			super(name, isRequired, complexConstructor, complexTypes);
		}

		@Override
		public void setValue(Node valueNode) {
			// The list is created on the first matching child, so with no such child the value
			// stays null and the constructor receives null rather than an empty list.
			if (_value == null) {
				_value = new ArrayList<Object>();
			}
			@SuppressWarnings("unchecked")
			List<Object> values = (List<Object>) _value;
			Object value = parseNode(valueNode, _constructor, _complexArguments);
			// An occurrence missing a required child is left out.
			if (value != null) {
				values.add(value);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private class SimpleListConstructorArgument extends ConstructorArgument {
		public SimpleListConstructorArgument(final String name,
				final boolean isRequired) {
			super(name, isRequired);
		}

		@Override
		public void setValue(Node valueNode) {
			// As with complex lists, the list exists only if at least one child matched; each
			// entry is the untrimmed text of one child.
			if (_value == null) {
				_value = new ArrayList();
			}
			List values = (List) _value;
			values.add(valueNode.getTextContent());
		}
	}
}
