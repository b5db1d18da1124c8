// Stand-in for the vendor UI SDK's miui.hybrid.HybridFragment: a miui.app.Fragment that registers the features of a config XML on a HybridView and loads its page.
package miui.hybrid;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import miui.app.Fragment;

public class HybridFragment extends Fragment {

    /**
     * The config XML (res/xml) lists the features by the name the page's script uses:
     * <pre>
     * &lt;widget&gt;
     *     &lt;feature name="Purchase" value="com.example.feature.Purchase"&gt;
     *         &lt;param name="key" value="value"/&gt;   (optional, given to setParams)
     *     &lt;/feature&gt;
     * &lt;/widget&gt;
     * </pre>
     * Each feature class is created through its no-arg constructor.
     */
    public void registerHybridView(HybridView view, int configXmlRes, String url) {
        Map<String, HybridFeature> features = new HashMap<String, HybridFeature>();
        XmlResourceParser parser = getResources().getXml(configXmlRes);
        try {
            HybridFeature feature = null;
            Map<String, String> params = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    feature = (HybridFeature) Class.forName(parser.getAttributeValue(null, "value")).newInstance();
                    features.put(parser.getAttributeValue(null, "name"), feature);
                    params = new HashMap<String, String>();
                } else if (type == XmlPullParser.START_TAG && "param".equals(parser.getName())) {
                    params.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                } else if (type == XmlPullParser.END_TAG && "feature".equals(parser.getName())) {
                    feature.setParams(params);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad hybrid config", e);
        } finally {
            parser.close();
        }
        view.setFeatures(features, new NativeInterface(getActivity()));
        view.loadUrl(url);
    }
}
