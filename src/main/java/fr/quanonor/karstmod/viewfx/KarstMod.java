/*
 * Starts the desktop application. main checks the Java architecture, sets up logging and a handler
 * for uncaught exceptions, then launches JavaFX, which calls start. start forces an English locale
 * and UTC, installs a filtering AWT event queue, and shows a window with a logo overlay that
 * blocks the mouse. It then loads two FXML layouts and nests the KarstMod pane inside the main
 * pane. Later queued work loads the last used configuration and then removes the overlay. Window
 * close requests first offer to save unsaved changes, then dispose of Swing JFrames.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.KarstModPreferences;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.KarstModConfig;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class KarstMod extends Application {

	/**
	 * Built from getVersion, so it reads "KarstMod 2.2.0.s"; the config listener below appends the
	 * file path to it.
	 */
	private static final String TITLE = "KarstMod " + getVersion();

	/**
	 * Read when the class is initialised, before start switches the default to English, so it
	 * keeps the locale the JVM started with.
	 */
	public static Locale ORIGINAL_LOCALE = Locale.getDefault();

	@Override
	public void start(final Stage primaryStage) {
		try {
			Locale.setDefault(Locale.ENGLISH);
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

			// Works around JavaFX 21's SwingNode on Linux: from the time a SwingNode loses the JavaFX
			// focus until it gets it back, a timer deactivates its hidden lightweight frame every 50 ms.
			// Each time AWT forgets which window has the native focus, and is sent WINDOW_LOST_FOCUS
			// for that frame, which would clear the focused window: the keys typed into a Swing dialog
			// were lost. Such an event is dropped unless that frame is the focused window. Meanwhile a
			// mouse press is dispatched as a copy that AWT does not take for its own, so that the focus
			// it asks for is not refused for want of a native focused window.
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue() {
				// Set when a WINDOW_LOST_FOCUS from the lightweight frame is dropped, and cleared
				// when that frame gains focus again; while it is set, every mouse press is
				// replaced by a copy.
				private boolean fFrameDeactivated;

				@Override
				protected void dispatchEvent(AWTEvent pEvent) {
					// The class is compared by name, so no reference to the internal sun.swing
					// type is needed.
					if (pEvent.getSource().getClass().getName().equals("sun.swing.JLightweightFrame")) {
						if (pEvent.getID() == java.awt.event.WindowEvent.WINDOW_GAINED_FOCUS) {
							fFrameDeactivated = false;
						} else if (pEvent.getID() == java.awt.event.WindowEvent.WINDOW_LOST_FOCUS
								&& pEvent.getSource() != KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow()) {
							fFrameDeactivated = true;
							return;
						}
					}
					if (fFrameDeactivated && pEvent.getID() == MouseEvent.MOUSE_PRESSED) {
						MouseEvent press = (MouseEvent) pEvent;
						pEvent = new MouseEvent(press.getComponent(), press.getID(), press.getWhen(), press.getModifiersEx(),
								press.getX(), press.getY(), press.getXOnScreen(), press.getYOnScreen(),
								press.getClickCount(), press.isPopupTrigger(), press.getButton());
					}
					super.dispatchEvent(pEvent);
				}
			});

			StackPane waitPane = new StackPane();
			waitPane.setBackground(new Background(new BackgroundFill(Color.rgb(220, 220, 220, 0.8), CornerRadii.EMPTY, new Insets(0))));
			waitPane.getChildren().add(new ImageView(new Image(this.getClass().getResourceAsStream("resources/logo.png"))));

			StackPane root = new StackPane(waitPane);
			// Clicks pass through to nothing until the configuration task below lifts this and
			// removes the overlay.
			root.setMouseTransparent(true);
			// Initial scene width and height in pixels.
			Scene scene = new Scene(root, 1175, 768);
			scene.getStylesheets().add(StylesV2.class.getResource("km.css").toExternalForm());

			primaryStage.getIcons().add(new Image(KarstMod.class.getResourceAsStream("resources/sokarst.png")));

			primaryStage.setScene(scene);
			primaryStage.show();

			Platform.runLater(() -> {
				// Initialise AWT font metrics early on the JavaFX thread
				BufferedImage bi = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
				Graphics2D g2d = bi.createGraphics();
				g2d.getFontMetrics();
			});

			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(KarstMod.class.getResource("MainApp.fxml"));
			AnchorPane mainAppPane = loader.load();

			loader = new FXMLLoader();
			loader.setLocation(KarstMod.class.getResource("KarstMod.fxml"));
			Parent karstModPane = loader.load();
			KarstModPaneController karstModPaneController = loader.getController();

			// Added as a filter, so it runs before the close handler set at the end of start;
			// consuming the event here keeps the window open, and that handler does not run.
			primaryStage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, (event) -> {
				if (karstModPaneController.configChanged()) {
					Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
					alert.setTitle("Confirm exit");
					alert.setHeaderText("Current configuration is not saved.");
					alert.setContentText("");
					ButtonType buttonExit = new ButtonType("Exit without saving", ButtonBar.ButtonData.BIG_GAP);
					ButtonType buttonSave = new ButtonType("Save changes and exit", ButtonBar.ButtonData.BIG_GAP);
					ButtonType buttonCancel = new ButtonType("Cancel exit", ButtonBar.ButtonData.CANCEL_CLOSE);
					alert.getButtonTypes().setAll(buttonExit, buttonSave, buttonCancel);
					alert.getDialogPane().setMinWidth(600);

					// Because Cancel uses CANCEL_CLOSE, closing the dialog another way also
					// returns Cancel and so cancels the exit.
					Optional<ButtonType> result = alert.showAndWait();
					if (result.get() == buttonExit) {
						// proceed to exit
					} else {
						if (result.get() == buttonSave) {
							// A save that reports failure keeps the window open, so unsaved work
							// is not lost.
							if (!karstModPaneController.handleSave()) {
								event.consume(); // cancel exit
							}
						} else {
							event.consume(); // cancel exit
						}
					}
				}
			});

			Platform.runLater(() -> {
				// Requires the main layout's first child to be a ScrollPane whose content is an
				// AnchorPane; the four zero anchors then stretch the KarstMod pane to fill it.
				ScrollPane scrollPane = (ScrollPane) mainAppPane.getChildren().get(0);
				scrollPane.setFitToHeight(true);
				scrollPane.setFitToWidth(true);
				AnchorPane contentPane = (AnchorPane) scrollPane.getContent();
				contentPane.getChildren().add(karstModPane);
				AnchorPane.setBottomAnchor(karstModPane, 0.0);
				AnchorPane.setTopAnchor(karstModPane, 0.0);
				AnchorPane.setLeftAnchor(karstModPane, 0.0);
				AnchorPane.setRightAnchor(karstModPane, 0.0);

				// Index 0 places the main pane beneath the wait overlay in the stack, so the
				// overlay stays on top until it is removed.
				root.getChildren().add(0, mainAppPane);

				// Each dialog's getInstance is called once here, during startup, before the
				// overlay is lifted.
				RunDialog.getInstance();
				SSIDialog.getInstance();
				InterpolateDialog.getInstance();
				WobjDialog.getInstance();
			});

			SwingUtilities.invokeLater(() -> {
				// Posted only after the Swing thread runs this, so it reaches the JavaFX queue
				// after the layout task above and runs after it.
				Platform.runLater(() -> {
					try {
						KarstModConfig config = new KarstModConfig();
						// The title shows the config file path whenever it changes, e.g. "KarstMod
						// 2.2.0.s - /path/model.properties".
						config.configFileProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
							primaryStage.setTitle(String.format("%s - %s", TITLE, ((File) newValue).getAbsolutePath()));
						});
						// The listener is registered first, so a successful load below replaces
						// this plain title with one that includes the path.
						primaryStage.setTitle(TITLE);
						// This is null when no configuration was saved before; then the new empty
						// config is used as it is.
						String lastConfig = KarstModPreferences.get(KarstModPreferences.Key.LAST_CONF, null);
						if (lastConfig != null) {
							try {
								config.load(new File(lastConfig));
							} catch (Exception e) {
								// A failed load is only logged, and the fresh config is still
								// given to the controller.
								KarstModLogger.severe("Unable to load last config", e, false);
							}
						}
						karstModPaneController.setConfig(config);

					} catch (IOException e) {
						KarstModLogger.severe("Unable to setup last config", e, false);
					}
					// This comes after the try, so the overlay is lifted even when setup failed.
					root.setMouseTransparent(false);
					root.getChildren().remove(waitPane);
				});
			});

			primaryStage.setOnCloseRequest((e) -> {
				SwingUtilities.invokeLater(() -> {
					for (Window window : java.awt.Window.getWindows()) {
						// The class must match exactly, so windows of JFrame subclasses are not
						// disposed here.
						if (window.getClass() == JFrame.class) {
							window.dispose();
						}
					}
				});
			});

		} catch (Exception ex) {
			// Any failure during start is only printed, leaving the stage in whatever state it had
			// reached.
			ex.printStackTrace();
		}
	}

	public static String getVersion() {
		return "2.2.0.s";
	}

	public static void main(String[] args) {
		String arch = System.getProperty("os.arch");
		// Values of os.arch without "64", such as "x86", take this branch; "amd64" does not.
		if (arch != null && !arch.contains("64")) {
			Platform.runLater(() -> {
				new ModalResizableAlert(Alert.AlertType.WARNING, "You are not running a 64 bit version of Java : use of memory will be limited", ButtonType.OK).showAndWait();
			});
		}

		try {
			KarstModLogger.setup();
		} catch (IOException ex) {
			// A logging setup failure is printed and startup continues.
			ex.printStackTrace();
		}

		// Catches exceptions that end any thread without its own handler, including the JavaFX and
		// Swing threads.
		Thread.setDefaultUncaughtExceptionHandler((pThread, pThrowable) -> {
			KarstModLogger.severe("UncaughtException", pThrowable, true);
		});

		// Starts JavaFX, which creates the primary stage and calls start on its thread; the call
		// returns only when the application exits.
		launch(args);
	}
}
