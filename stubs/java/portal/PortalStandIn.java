/*
 * Starts an embedded OSGi framework, installs proxy kernel services, deploys the survey module's
 * components from its manifest, and then serves request lines. serve(line) either registers a user
 * with roles, or builds a mock request for the named user and portlet. For a request, chain runs
 * every PortletFilter registered for that portlet name and then the portlet, and serve returns the
 * request with its response attached for print. Users, roles and sessions are kept per user name
 * across lines, and the framework is a static field shared with SystemBundle.
 */
package portal;

import api.common.amfscp.util.CSRFValidationUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.liferay.counter.kernel.service.*;
import com.liferay.expando.kernel.util.ExpandoBridgeFactory;
import com.liferay.portal.json.*;
import com.liferay.portal.kernel.json.*;
import com.liferay.portal.kernel.language.*;
import com.liferay.portal.kernel.model.*;
import com.liferay.portal.kernel.module.util.SystemBundleProvider;
import com.liferay.portal.kernel.portlet.*;
import com.liferay.portal.kernel.security.permission.*;
import com.liferay.portal.kernel.service.*;
import com.liferay.portal.kernel.servlet.*;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.*;
import com.liferay.portal.util.LocalizationImpl;
import com.liferay.portletmvc4spring.test.mock.web.portlet.*;

import java.io.*;
import java.lang.reflect.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.*;
import java.util.logging.*;

import javax.portlet.*;
import javax.portlet.Portlet;
import javax.portlet.filter.*;
import javax.portlet.filter.PortletFilter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.framework.*;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.*;
import org.springframework.mock.web.*;
import org.w3c.dom.*;

/**
 * A plain stand-in for the Liferay portal that hosts this module. It registers the module's components (bnd's
 * Service-Component) in an embedded OSGi framework, answers the kernel services the module calls, and serves requests,
 * one a line (see README), through the portlets and their filters.
 */
public class PortalStandIn {

    /**
     * Hands the embedded framework to the kernel's SystemBundleUtil (found through META-INF/services).
     */
    public static class SystemBundle implements SystemBundleProvider {

        public Bundle getSystemBundle() {
            return framework;
        }

        public int order() {
            return 1;
        }

    }

    /**
     * A kernel method's answer, worked out from its arguments.
     */
    interface Answer {

        Object apply(Object[] args) throws Exception;

    }

    private static Framework framework;

    private final Map<String, GenericPortlet> portlets = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, List<String>> roles = new HashMap<>();
    private final Map<String, MockHttpSession> sessions = new HashMap<>();
    private final Map<String, MockPortletSession> portletSessions = new HashMap<>();
    private final Map<String, AtomicLong> counters = new HashMap<>();
    private MockHttpServletRequest httpServletRequest;
    private String portletName;

    public PortalStandIn() throws Exception {
        // With no answers given, every Props lookup yields "" here rather than a configured portal
        // property.
        PropsUtil.setProps(service(Props.class, Map.of()));
        new PortalUtil().setPortal(service(Portal.class, Map.of(
                "getHttpServletRequest", (Answer) args -> httpServletRequest,
                "getOriginalServletRequest", (Answer) args -> args[0],
                "getPortletId", (Answer) args -> portletName)));
        new LanguageUtil().setLanguage(service(Language.class, Map.of(
                "getAvailableLocales", Set.of(Locale.US, new Locale("id", "ID")),
                "format", (Answer) args -> MessageFormat.format(((ResourceBundle) args[0]).getString((String) args[1]), args[2]))));
        new LocalizationUtil().setLocalization(new LocalizationImpl());
        new JSONFactoryUtil().setJSONFactory(service(JSONFactory.class, Map.of(
                "createJSONArray", (Answer) args -> new JSONArrayImpl(), "createJSONObject", (Answer) args -> new JSONObjectImpl())));
        CounterLocalServiceUtil.setService(service(CounterLocalService.class, Map.of(
                "increment", (Answer) args -> counters.computeIfAbsent((String) args[0], name -> new AtomicLong()).incrementAndGet())));
        UserLocalServiceUtil.setService(service(UserLocalService.class, Map.of(
                "fetchUser", (Answer) args -> users.values().stream().filter(user -> user.getUserId() == (long) args[0]).findFirst().orElse(null))));
        GroupLocalServiceUtil.setService(service(GroupLocalService.class, Map.of()));
        PortletLocalServiceUtil.setService(service(PortletLocalService.class, Map.of(
                "getPortletApp", service(PortletApp.class, Map.of("isWARFile", true)))));
        new PortletURLFactoryUtil().setPortletURLFactory(service(PortletURLFactory.class, Map.of(
                "create", (Answer) args -> service(LiferayPortletURL.class, Map.of("", new MockResourceURL())))));
        new ResourceActionsUtil().setResourceActions(service(ResourceActions.class, Map.of()));
        Logger.getLogger("").addHandler(new ConsoleHandler());

        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        framework.getBundleContext().registerService(ExpandoBridgeFactory.class, service(ExpandoBridgeFactory.class, Map.of()), null);
        for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            Attributes manifest = new Manifest(url.openStream()).getMainAttributes();
            if ("web.amfscp.survey".equals(manifest.getValue("Bundle-SymbolicName"))) {
                for (String descriptor : manifest.getValue("Service-Component").split(",")) {
                    deploy(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getClass().getResourceAsStream("/" + descriptor)).getDocumentElement());
                }
            }
        }
    }

    /**
     * Creates the component, registers it with its properties, and inits it when it is a portlet.
     */
    private void deploy(Element component) throws Exception {
        Hashtable<String, Object> properties = new Hashtable<>();
        NodeList nodes = component.getElementsByTagName("property");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element property = (Element) nodes.item(i);
            properties.put(property.getAttribute("name"), property.hasAttribute("value")
                    ? property.getAttribute("value") : property.getTextContent().trim().split("\\s*\\n\\s*"));
        }
        nodes = component.getElementsByTagName("provide");
        String[] services = new String[nodes.getLength()];
        for (int i = 0; i < services.length; i++) {
            services[i] = ((Element) nodes.item(i)).getAttribute("interface");
        }
        Object instance = Class.forName(((Element) component.getElementsByTagName("implementation").item(0))
                .getAttribute("class")).getDeclaredConstructor().newInstance();
        if (instance instanceof Portlet) {
            String name = (String) properties.get("javax.portlet.name");
            LiferayPortletConfig config = service(LiferayPortletConfig.class, Map.of(
                    "getPortletName", name, "getPortletId", name,
                    "getPortletContext", new MockPortletContext("classpath:META-INF/resources"),
                    "getInitParameter", (Answer) args -> properties.get("javax.portlet.init-param." + args[0]),
                    "getResourceBundle", (Answer) args -> ResourceBundle.getBundle((String) properties.get("javax.portlet.resource-bundle"), (Locale) args[0])));
            ((Portlet) instance).init(config);
            portlets.put(name, (GenericPortlet) instance);
        }
        framework.getBundleContext().registerService(services, instance, properties);
    }

    /**
     * Serves one line (see README): a user's sign-up (null), or a request, that comes back with its response as an attribute.
     */
    public MockPortletRequest serve(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("user")) {
            users.put(words[1], service(User.class, Map.of("getUserId", Long.parseLong(words[2]), "getScreenName", words[1],
                    "getEmailAddress", words[3], "getLocale", Locale.US)));
            roles.put(words[1], List.of(words).subList(4, words.length));
            return null;
        }
        String phase = words[1];
        portletName = portlets.keySet().stream().filter(name -> name.endsWith("_" + words[2])).findFirst().orElseThrow();
        MockPortletRequest request = phase.equals("action") ? new MockActionRequest(words[3])
                : phase.equals("resource") ? new MockResourceRequest(words[3]) : new MockRenderRequest();
        Object response = phase.equals("action") ? new MockActionResponse()
                : phase.equals("resource") ? new MockResourceResponse() : new MockRenderResponse();
        request.setSession(portletSessions.computeIfAbsent(words[0], key -> new MockPortletSession()));
        request.setRemoteUser(words[0]);
        request.addPreferredLocale(Locale.US);
        roles.get(words[0]).forEach(request::addUserRole);
        String authToken = CSRFValidationUtil.authToken(request);
        // Render lines carry parameters from the fourth word on; action and resource lines use the
        // fourth word as the command name.
        for (String word : List.of(words).subList(phase.equals("render") ? 3 : 4, words.length)) {
            String[] pair = word.split("=", 2);
            // Values are URL-decoded, so %3Cb%3E arrives as <b>.
            request.addParameter(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8).replace("{authToken}", authToken));
        }
        httpServletRequest = new MockHttpServletRequest();
        httpServletRequest.setSession(sessions.computeIfAbsent(words[0], key -> new MockHttpSession()));
        httpServletRequest.setParameters(request.getParameterMap());
        SessionMessages.clear(request);
        SessionErrors.clear(request);
        ThemeDisplay themeDisplay = new ThemeDisplay();
        themeDisplay.setCompany(service(Company.class, Map.of("getCompanyId", 1L)));
        themeDisplay.setUser(users.get(words[0]));
        themeDisplay.setLocale(Locale.US);
        themeDisplay.setScopeGroupId(1L);
        request.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
        request.setAttribute(JavaConstants.JAVAX_PORTLET_CONFIG, portlets.get(portletName).getPortletConfig());
        request.setAttribute(JavaConstants.JAVAX_PORTLET_RESPONSE, response);
        Iterator<ServiceReference<PortletFilter>> filters = framework.getBundleContext()
                .getServiceReferences(PortletFilter.class, "(javax.portlet.name=" + portletName + ")").iterator();
        chain(filters, portlets.get(portletName)).apply(new Object[] {request, response});
        return request;
    }

    /**
     * Calls the next filter's doFilter for the request's phase, then the portlet's.
     */
    private Answer chain(Iterator<ServiceReference<PortletFilter>> filters, Portlet portlet) {
        return args -> {
            Object target = filters.hasNext() ? framework.getBundleContext().getService(filters.next()) : portlet;
            for (Method method : target.getClass().getMethods()) {
                if (List.of("doFilter", "processAction", "render", "serveResource").contains(method.getName())
                        && method.getParameterTypes()[0].isInstance(args[0])) {
                    return method.invoke(target, method.getParameterCount() == 2 ? args
                            : new Object[] {args[0], args[1], service(FilterChain.class, Map.of("doFilter", chain(filters, portlet)))});
                }
            }
            return null;
        };
    }

    /**
     * What a request gave back: the view, the attributes set for it, the messages, the redirect and the answer.
     */
    public static String print(MockPortletRequest request) throws Exception {
        StringBuilder sb = new StringBuilder();
        Object response = request.getAttribute(JavaConstants.JAVAX_PORTLET_RESPONSE);
        if (response instanceof MockMimeResponse) {
            sb.append("  view: ").append(((MockMimeResponse) response).getIncludedUrl()).append('\n');
        }
        for (String name : Collections.list(request.getAttributeNames())) {
            if (!name.startsWith("javax.portlet.") && !name.startsWith("LIFERAY_SHARED_")) {
                sb.append("  ").append(name).append(" = ").append(new ObjectMapper().writeValueAsString(request.getAttribute(name))).append('\n');
            }
        }
        sb.append("  messages: ").append(SessionMessages.keySet(request)).append(" errors: ").append(SessionErrors.keySet(request)).append('\n');
        if (response instanceof MockActionResponse) {
            MockActionResponse actionResponse = (MockActionResponse) response;
            sb.append("  redirect: ").append(actionResponse.getRedirectedUrl()).append(" mvcPath: ")
                    .append(actionResponse.getRedirectedUrl() == null ? actionResponse.getRenderParameters().getValue("mvcPath") : null).append('\n');
        }
        if (response instanceof MockResourceResponse) {
            sb.append("  status: ").append(((MockResourceResponse) response).getStatus()).append(" body: ")
                    .append(((MockResourceResponse) response).getContentAsString()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Serves the lines read, writing each after "> " and what its request gave back.
     */
    public void serve(BufferedReader reader, Appendable out) throws Exception {
        for (String line; (line = reader.readLine()) != null; ) {
            if (!line.isBlank() && !line.startsWith("#")) {
                MockPortletRequest request = serve(line);
                out.append("> ").append(line).append('\n').append(request == null ? "" : print(request));
            }
        }
    }

    /**
     * Serves the lines of the file named, or of standard input.
     */
    public static void main(String[] args) throws Exception {
        try (BufferedReader reader = new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in))) {
            new PortalStandIn().serve(reader, System.out);
        } finally {
            if (framework != null) {
                framework.stop();
            }
        }
    }

    /**
     * A service answering the named methods (a value or an Answer), else those of the object named "", else defaults.
     */
    @SuppressWarnings("unchecked")
    static <T> T service(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(PortalStandIn.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object answer = answers.get(method.getName());
            Class<?> returnType = method.getReturnType();
            if (answer != null) {
                return answer instanceof Answer ? ((Answer) answer).apply(args) : answer;
            } else if (answers.containsKey("")) {
                return answers.get("").getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(answers.get(""), args);
            } else if (method.getName().equals("equals")) {
                return proxy == args[0];
            } else if (returnType == String.class) {
                // Methods with no answer give "", zero, false, an empty collection or a nested
                // proxy, where the portal's real services would return actual data.
                return method.getName().equals("toString") ? type.getSimpleName() : "";
            } else if (returnType.isPrimitive() && returnType != void.class) {
                return returnType == boolean.class ? false : Array.get(Array.newInstance(returnType, 1), 0);
            } else if (returnType.isInterface()) {
                for (Object collection : new Object[] {new ArrayList<>(), new HashSet<>(), new HashMap<>()}) {
                    if (returnType.isInstance(collection)) {
                        return collection;
                    }
                }
                return service(returnType, Map.of());
            }
            return null;
        });
    }

}
