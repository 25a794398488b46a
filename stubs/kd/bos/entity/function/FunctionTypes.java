// Stand-in for the Cosmic platform's FunctionTypes: the platform formula library as handed in, or one read from an XML resource.
package kd.bos.entity.function;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FunctionTypes {
    private static FunctionTypes platform = new FunctionTypes();

    private final List<FunctionGroup> functionGroups = new ArrayList<>();
    private final List<FunctionType> functionTypes = new ArrayList<>();

    public static void set(FunctionTypes platformTypes) {
        platform = platformTypes;
    }

    public static FunctionTypes get() {
        return platform;
    }

    /** Reads {@code <FunctionGroup id seq/>} and {@code <FunctionType id groupId seq settingFormId/>} elements; null when there is no resource. */
    public static FunctionTypes get(URL url, boolean checkExt) {
        if (url == null) {
            return null;
        }
        FunctionTypes types = new FunctionTypes();
        try (InputStream in = url.openStream()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList groups = root.getElementsByTagName("FunctionGroup");
            for (int i = 0; i < groups.getLength(); i++) {
                Element g = (Element) groups.item(i);
                types.functionGroups.add(new FunctionGroup(g.getAttribute("id"), Integer.parseInt(g.getAttribute("seq"))));
            }
            NodeList funcs = root.getElementsByTagName("FunctionType");
            for (int i = 0; i < funcs.getLength(); i++) {
                Element f = (Element) funcs.item(i);
                types.functionTypes.add(new FunctionType(f.getAttribute("id"), f.getAttribute("groupId"),
                        Integer.parseInt(f.getAttribute("seq")), f.getAttribute("settingFormId")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read function types from " + url, e);
        }
        return types;
    }

    public List<FunctionGroup> getFunctionGroups() {
        return functionGroups;
    }

    public List<FunctionType> getFunctionTypes() {
        return functionTypes;
    }
}
