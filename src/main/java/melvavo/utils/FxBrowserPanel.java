package melvavo.utils;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

public class FxBrowserPanel extends JFXPanel 
{
    /**
     * An embedded JavaFX browser that loads the url
     * @param url
     */
    public FxBrowserPanel(String url) 
    {
        // JavaFX would end its platform when the last panel is closed, and no browser tab could
        // be opened again.
        Platform.setImplicitExit(false);
        // The WebView is built on the JavaFX thread, so getScene stays null until this task has
        // run.
        Platform.runLater(() -> 
        {
            WebView view = new WebView();
            view.getEngine().load(url);
            setScene(new Scene(view));
        });
    }
}
