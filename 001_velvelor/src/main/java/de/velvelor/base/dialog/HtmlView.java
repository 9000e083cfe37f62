/*
 * Shows a local HTML resource in a WebView inside a dialog owned by the main window, applying the
 * user's theme, font scale and font family from the general preferences. The constructor reads
 * those preferences once and keeps them in fields. createRoot then loads the file and registers a
 * listener. Once loading has succeeded, that listener adds the font family to the page's body
 * style.
 */
package de.velvelor.base.dialog;

import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.base.error.Emergency;
import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.i18n.ResourceManager;
import de.velvelor.base.util.XFileUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.enums.ThemeEnum;

import java.net.URL;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.Parent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.w3c.dom.Element;

public class HtmlView extends AbstractView<AbstractDialogPm.VoidPm> {

    private final String fontFamily;
    
    private double fontScale;
    private final String resource;
    private final ResourceManager resourceManager = ResourceManager.getInstance();
    private final ThemeEnum theme;

    public HtmlView(AbstractResource title, String resource, int width, int height) {
        // There is no presentation model (null), and the main view is the owner, so the base
        // constructor makes this stage window-modal over it.
        super(null, App.instance().getMainView());
        stage.setTitle(title.getString());
        stage.setWidth(width);
        stage.setHeight(height);
        
        this.resource = resource;
        
        GeneralPref generalPref = ServiceFactory.instance().getPreferenceService()
                .getPreferenes(GeneralPref.class);     

        this.theme = generalPref.getTheme();
        this.fontFamily = generalPref.getFontFamily();
        // Converts the percentage preference into a WebView scale factor; for example, a font
        // scale of 20 gives 1.0 + 20 / 100.0 = 1.2.
        this.fontScale = 1.0d + (generalPref.getFontScale() / 100.0d);
    }

    @Override
    protected Parent createRoot() {
        final WebView webView = new WebView();
        webView.setFontScale(fontScale);
        final WebEngine webEngine = webView.getEngine();
        // The resource name is resolved to a file by the resource manager, then turned into a URL
        // string that the engine can load.
        webEngine.load(XFileUtils.toUrl(resourceManager.getResourceFile(resource)).toExternalForm());
        // Register listener for post processing
        webEngine.getLoadWorker().stateProperty().addListener(new HtmlPostProcessor(webEngine, fontFamily));
        
        // The standard theme needs no user style sheet, so only other themes get one.
        if (ThemeEnum.STANDARD != theme) {
            webEngine.setUserStyleSheetLocation(getStyleSheetUrl());
        }

        return webView;
    }
    
    /**
     * Looks up the theme's HTML layout name on the class path and passes it to Emergency.now when
     * it cannot be found.
     */
    private String getStyleSheetUrl() {
        URL url = HtmlView.class.getClassLoader().getResource(theme.getHtmlLayoutName());
        
        if (url == null) {
            Emergency.now("unable to find style sheet '" + theme.getHtmlLayoutName() + "'");
        }
        
        return url.toString();
    }
    
    /**
     * Update font on SUCCESS.
     */
    private static class HtmlPostProcessor implements ChangeListener<Worker.State> {
        
        private final String fontFamily;
        private final WebEngine webEngine;
        
        private HtmlPostProcessor(WebEngine webEngine, String fontFamily) {
            assert webEngine != null;
            assert fontFamily != null;

            this.webEngine = webEngine;
            this.fontFamily = fontFamily;
        }

        @Override
        public void changed(ObservableValue<? extends Worker.State> observable, 
                Worker.State ov, Worker.State nv) {
            
            // Other states are ignored because the document and its body element are only complete
            // once loading has succeeded.
            if (nv == Worker.State.SUCCEEDED) {
                // Uses the first body element of the loaded document.
                Element body = (Element) webEngine.getDocument().getElementsByTagName("body").item(0);
                String styleValue = body.getAttribute("style");
                
                if (XStringUtils.isEmpty(styleValue)) {
                    body.setAttribute("style", "font-family:'" + fontFamily + "'");
                } else {
                    // Append after the existing style
                    body.setAttribute("style", styleValue + ";font-family:'" + fontFamily + "'");
                }
            }
        }
        
    }
    
}
