/*
 * Shows a borderless, always-on-top, non-focusable dialog with text near a component and keeps it
 * there while the main window moves or an enclosing scroll pane scrolls. The constructor turns the
 * component's screen location plus the offset into an anchor point, builds the dialog with the
 * shape for the chosen style, then attaches a move listener to the root window and an adjustment
 * listener to both scroll bars. Both listeners write the dialog location and share scrollOffset,
 * so a window move subtracts whatever has already been scrolled. dispose detaches both listeners
 * before disposing the dialog.
 */
package com.valsato.beds.gui.customcomponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Fenster der Gui, das ueber einer Komponente einen Text anzeigt.
 * 
 *
 */
public class CustomPopup {

	// statische Unterklasse
	public static enum Style {
		RECTANGLE, ROUNDED_RECTANGLE, BUBBLE
	};

	/**
	 * Created once in createPopup; setText, setVisible, isVisible and dispose all assume it
	 * exists.
	 */
	private JDialog dialog; // neues extra Fenster
	private JTextArea txtArea; // Textfeld darin

	private final Component parentComponent;
	private ComponentAdapter frameAdapter; // adaptiert Fenster(hauptfenster)

	private AdjustmentListener scrollPaneAdapter; // adaptiert Scrollfeld

	/**
	 * Read by ContentPanel on every paint to choose which border outline to draw.
	 */
	private final Style popupStyle;

	/**
	 * Zero, the default, means ContentPanel paints no border at all.
	 */
	private int borderSize = 0; // wieviel Rand
	private Color borderColor = Color.black; // Randfarbe
	/**
	 * Last seen horizontal and vertical scroll bar values; the scroll listener writes them and the
	 * window move listener subtracts them.
	 */
	private Point scrollOffset = new Point(0, 0); // Scrollverschiebung

	public CustomPopup(Component component, Dimension size, Point offset, String text, Style style) {
		// bekommt Koordinaten und Style (und weitere Infos) fuer
		// das Fenster

		// initialisiere
		parentComponent = component; // Fenster, ueber dem Info sein muss
		// Throws if the component is not showing on screen, so the popup can only be built for a
		// visible component.
		Point position = parentComponent.getLocationOnScreen();
		position.x += offset.x;
		position.y += offset.y;
		popupStyle = style;

		// style: Rechteck, rechteck mit Ecken, Bubble (Icon-Stil)
		createPopup(position, size, text, style);
		addParentFrameAdapter(position, size);
		addScrollPaneAdapter();
	}

	public void setText(String text) {
		txtArea.setText(text);
	}

	/**
	 * Only stores the values; the outline appears the next time ContentPanel paints.
	 */
	public void setBorder(int size, Color color) {
		// um Rand anzulegen
		borderSize = size;
		borderColor = color;
	}

	public void setVisible(boolean visible) {
		// Popup sichtbar
		dialog.setVisible(visible);
	}

	public boolean isVisible() {
		return dialog.isVisible();
	}

	/**
	 * Listeners are removed first so a later window move or scroll cannot reposition a disposed
	 * dialog.
	 */
	public void dispose() {
		// zum Wegraeumen
		removeParentFrameAdapter();
		removeScrollPaneAdapter();
		dialog.dispose();
	}

	// Popup folgt dem Hauptfenster beim Verschieben
	private void addParentFrameAdapter(Point position, Dimension size) {
		Component parentFrame = SwingUtilities.getRoot(parentComponent);
		if (parentFrame != null) {
			// Offset from the root window's corner to the dialog's top-left corner. The height is
			// subtracted because createDialog places the dialog above the anchor. Example: anchor
			// (310,200), height 80, window at (100,50) gives (210,70).
			Point frameOffset = new Point(position.x - parentFrame.getX(), position.y - parentFrame.getY() - size.height);
			frameAdapter = new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent evt) {
					Point xy = evt.getComponent().getLocationOnScreen();
					// Continuing the example, a window moved to (150,50) with nothing scrolled
					// puts the dialog at (360,120).
					xy.translate((frameOffset.x - scrollOffset.x), (frameOffset.y - scrollOffset.y));
					dialog.setLocation(xy);
				}
			};

			parentFrame.addComponentListener(frameAdapter);
		}
	}

	private void removeParentFrameAdapter() {
		if (frameAdapter != null) {
			// The root is looked up again rather than stored, so removal only matches if the
			// component still has the same root window.
			Component parentFrame = SwingUtilities.getRoot(parentComponent);

			if (parentFrame != null) {
				parentFrame.removeComponentListener(frameAdapter);
			}
		}
	}

	private void addScrollPaneAdapter() {
		final JScrollPane scrollPane = getScrollPane();
		if (scrollPane != null) {
			scrollPaneAdapter = new AdjustmentListener() {
				// Start values are taken when the listener is created, so only scrolling after
				// construction moves the dialog.
				int xOld = scrollPane.getHorizontalScrollBar().getValue();
				int yOld = scrollPane.getVerticalScrollBar().getValue();

				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					Point xy = dialog.getLocation();

					if (e.getSource() == scrollPane.getVerticalScrollBar()) {
						scrollOffset.y = scrollPane.getVerticalScrollBar().getValue();
						// Moves the dialog by the change in scroll value. Example: 0 to 40 moves
						// it 40 pixels up, matching the content's movement.
						xy.y = xy.y - scrollOffset.y + yOld;
						yOld = scrollOffset.y;
					} else if (e.getSource() == scrollPane.getHorizontalScrollBar()) {
						scrollOffset.x = scrollPane.getHorizontalScrollBar().getValue();
						xy.x = xy.x - scrollOffset.x + xOld;
						xOld = scrollOffset.x;
					}

					dialog.setLocation(xy);
				}
			};

			scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollPaneAdapter);
			scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollPaneAdapter);
		}
	}

	private void removeScrollPaneAdapter() {
		if (scrollPaneAdapter != null) {
			JScrollPane scrollPane = getScrollPane();
			if (scrollPane != null) {
				scrollPane.getVerticalScrollBar().removeAdjustmentListener(scrollPaneAdapter);
				scrollPane.getHorizontalScrollBar().removeAdjustmentListener(scrollPaneAdapter);
			}
		}
	}

	/**
	 * Walks up from the component itself and returns the nearest JScrollPane ancestor, or null if
	 * there is none.
	 */
	private JScrollPane getScrollPane() {
		Component p = parentComponent;
		while (p != null) {
			if (p instanceof JScrollPane) {
				return (JScrollPane) p;
			}
			p = p.getParent();
		}

		return null;
	}

	private void createPopup(Point xy, Dimension size, String text, Style style) {
		switch (style) {
		case BUBBLE:
			createBubblePopup(xy, size, text);
			break;
		case ROUNDED_RECTANGLE:
			createRoundedRectanglePopup(xy, size, text);
			break;
		case RECTANGLE:
		// Any other value falls back to the plain rectangle.
		default:
			createRectanglePopup(xy, size, text); // normal
			break;
		}
	}

	// BEGIN: symbols that can be created

	// normales Rechteck
	private void createRectanglePopup(Point xy, Dimension size, String text) {
		Shape shape = new Rectangle2D.Double(0, 0, size.width, size.height);
		createPopup(xy, size, text, shape);
	}

	// Rechteck mit abgerundeten Ecken
	private void createRoundedRectanglePopup(Point xy, Dimension size, String text) {
		Shape shape = new RoundRectangle2D.Double(0, 0, size.width, size.height, 15, 15);
		createPopup(xy, size, text, shape);
	}

	// Sprechblase mit Spitze nach unten
	private void createBubblePopup(Point xy, Dimension size, String text) {
		Shape shape = createBubbleShape(size);
		createPopup(xy, size, text, shape);
	}

	/**
	 * The same background color is used for the dialog panel and the text area, so the text area
	 * blends into the popup.
	 */
	private void createPopup(Point xy, Dimension size, String text, Shape shape) {
		// Farbe und Form werden uebergeben

		// Farbe gibt Hintergrund vor
		Color color = new Color(0xffffe0);

		dialog = createDialog(xy, size, color);
		// The dialog was made undecorated in createDialog, which Window.setShape requires.
		dialog.setShape(shape);

		txtArea = createTextArea(size, color, text);
		// Disabling blocks editing and selection, and the black disabled text color keeps the text
		// readable.
		txtArea.setEnabled(false);
		txtArea.setDisabledTextColor(Color.BLACK);
		dialog.add(txtArea);
		dialog.pack();
	}

	private JDialog createDialog(Point xy, Dimension size, Color color) {
		JDialog dlg = new JDialog();
		dlg.setSize(size);
		dlg.setPreferredSize(size);
		dlg.setMinimumSize(size);
		dlg.setContentPane(new ContentPanel(color)); // hier wird ueber
														// getBackground
														// Hintergrundfarbe
														// geholt
		dlg.setAlwaysOnTop(true);
		dlg.setUndecorated(true);
		// Keeps the popup from taking keyboard focus away from the main window.
		dlg.setFocusableWindowState(false); // um schwebende Fenster
		// Subtracting the height makes the dialog's bottom edge sit at the anchor point, so the
		// popup appears above it.
		dlg.setLocation(xy.x, xy.y - size.height);
		return dlg;
	}

	private JTextArea createTextArea(Dimension size, Color color, String text) {
		JTextArea txt = new JTextArea(text);
		txt.setLineWrap(true); // mehrzeilig
		txt.setWrapStyleWord(true); // auf Lesbarkeit achten
		txt.setLocation(10, 10);
		txt.setSize(size.width - 10, size.height - 10); // reduzieren weil
														// verschieben
		txt.setBackground(color);
		return txt;
	}

	private Shape createBubbleShape(Dimension size) {
		// erzeugen Icon-Stil
		GeneralPath shape = new GeneralPath();

		// drei Punkte fuer die Spitze
		int x[] = { 20, 30, 40 };
		// The tip is 25 pixels tall. Example: height 100 puts its base at y 75 and its point at
		// (30,100).
		int y[] = { size.height - 25, size.height, size.height - 25 };
		Polygon arrow = new Polygon(x, y, 3);

		// Rechteck ohne Spitze
		Shape roundedRectangle = new RoundRectangle2D.Double(0, 0, size.width, size.height - 25, 15, 15);

		// fuege die Teilstruecke zusammen
		shape.append(roundedRectangle, true);
		shape.append(arrow, true);

		return shape;
	}

	// Hintergrund-Panel, das den Rand passend zum Style zeichnet
	private class ContentPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		ContentPanel(Color color) {
			init(color);
		}

		private void init(Color color) {
			setBackground(color);
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			// No border is painted for non-positive sizes, since setBorder accepts any int.
			if (borderSize > 0) {
				switch (popupStyle) {
				case BUBBLE:
					paintBubbleBorder((Graphics2D) g, borderColor, borderSize);
					break;
				case ROUNDED_RECTANGLE:
					paintRoundedRectBorder((Graphics2D) g, borderColor, borderSize);
					break;
				case RECTANGLE:
					paintRectBorder((Graphics2D) g, borderColor, borderSize);
					break;
				}
			}
		}

		private void paintRoundedRectBorder(Graphics2D g, Color color, int thickness) {
			g.setColor(color);
			g.setStroke(new BasicStroke(thickness));
			// A BasicStroke is centered on its path, so insetting by half the thickness keeps the
			// whole outline inside the panel.
			g.drawRoundRect(thickness / 2, thickness / 2, getWidth() - thickness, getHeight() - thickness, 15, 15);
		}

		private void paintRectBorder(Graphics2D g, Color color, int thickness) {
			g.setColor(color);
			g.setStroke(new BasicStroke(thickness));
			g.drawRect(thickness / 2, thickness / 2, getWidth() - thickness, getHeight() - thickness);
		}

		private void paintBubbleBorder(Graphics2D g, Color color, int thickness) {
			g.setColor(color);
			g.setStroke(new BasicStroke(thickness));

			// Teile werden painted
			g.drawRoundRect(thickness / 2, thickness / 2, getWidth() - thickness, getHeight() - 25 - thickness, 15, 15);

			int x[] = { 20, 30, 40 }; // X-Koordinaten der Spitze
			int y[] = { getHeight() - 25 - thickness / 2, getHeight() - thickness / 2,
					getHeight() - 25 - thickness / 2 };
			g.drawPolygon(x, y, 3);

			// Trennlinie zwischen Rechteck und Spitze uebermalen
			g.setColor(getBackground());
			// Paints over the tip's base line in background color, leaving a gap in the body
			// outline so it runs into the tip. Example: thickness 2 covers x 22 to 38.
			g.drawLine((20 + thickness), getHeight() - 25 - thickness / 2, 40 - thickness, getHeight() - 25 - thickness / 2);
		}
	}
}
