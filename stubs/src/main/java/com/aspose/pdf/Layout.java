// Stand-in for the commercial PDF engine (com.aspose.pdf, served by no registry here), written from the calls of part 002:
// the layout of the document model, drawn with Apache PDFBox. A simple flow: paragraphs run down the page's content
// area; text wraps at word ends; tables break between rows (a single-cell row taller than a page lets its content
// flow); a new PDF page starts when one is full or a paragraph asks for it. Foot notes follow the page's content, end
// notes the document's.
package com.aspose.pdf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

final class Layout {

    private static final float DEFAULT_FONT_SIZE = 12f;

    private final Document document;
    private final PDDocument pdf;
    private final Map<byte[], PDFont> fonts = new IdentityHashMap<>();
    private final Map<PDFont, Map<Integer, Boolean>> glyphs = new HashMap<>();
    private final Map<Image, PDImageXObject> images = new IdentityHashMap<>();
    private final List<Note> footNotes = new ArrayList<>();
    private final List<Note> endNotes = new ArrayList<>();
    private PDAcroForm acroForm;
    private Page section;
    private PDPage pdPage;
    private PDPageContentStream cs;
    private int pageNumber;
    private float y;
    private float bottom;
    private boolean pageEmpty;

    Layout(Document document, PDDocument pdf) {
        this.document = document;
        this.pdf = pdf;
    }

    void run() throws IOException {
        MarginInfo margin = document.getPageInfo().margin;
        float left = (float) margin.left;
        float width = (float) (document.getPageInfo().width - margin.left - margin.right);
        for (Page page : document.getPages()) {
            section = page;
            newPage(true);
            flow(page.paragraphs.list, left, width);
            flowNotes(footNotes, left, width);
        }
        if (section != null) {
            flowNotes(endNotes, left, width);
        }
        closePage();
    }

    /** Drops the positions a layout recorded. */
    static void forget(Paragraphs paragraphs) {
        for (BaseParagraph paragraph : paragraphs.list) {
            if (paragraph instanceof TextFragment) {
                ((TextFragment) paragraph).drawnRect = null;
                ((TextFragment) paragraph).drawnOn = null;
            } else if (paragraph instanceof Table) {
                ((Table) paragraph).rows.list.forEach(row -> row.cells.list.forEach(cell -> forget(cell.paragraphs)));
            }
        }
    }

    // ---- pages

    private void newPage(boolean first) throws IOException {
        closePage();
        pageNumber++;
        Page view = section;
        if (!first) {
            view = new Page(pageNumber);
            view.header = section.header;
            view.footer = section.footer;
        }
        view.number = pageNumber;
        PageInfo info = document.getPageInfo();
        pdPage = new PDPage(new PDRectangle((float) info.width, (float) info.height));
        pdf.addPage(pdPage);
        cs = new PDPageContentStream(pdf, pdPage);
        section.OnBeforePageGenerate.fire(view);
        y = (float) (info.height - info.margin.top);
        bottom = (float) info.margin.bottom;
        if (view.header != null) {
            drawBlock(view.header, (float) (info.height - view.header.margin.top));
        }
        if (view.footer != null) {
            drawBlock(view.footer, (float) (info.margin.bottom - view.footer.margin.top));
        }
        pageEmpty = true;
    }

    private void closePage() throws IOException {
        if (cs != null) {
            cs.close();
            cs = null;
        }
    }

    private void drawBlock(HeaderFooter block, float yTop) throws IOException {
        float x = (float) block.margin.left;
        float w = (float) (document.getPageInfo().width - block.margin.left - block.margin.right);
        for (BaseParagraph paragraph : block.paragraphs.list) {
            float h = measure(paragraph, w, null, null);
            draw(paragraph, x, yTop, w, null, null);
            yTop -= h;
        }
    }

    // ---- flow with page breaks

    private void flow(List<BaseParagraph> paragraphs, float x, float w) throws IOException {
        for (BaseParagraph paragraph : paragraphs) {
            if (paragraph.inNewPage && !pageEmpty) {
                newPage(false);
            }
            if (paragraph instanceof Table) {
                flowTable((Table) paragraph, x, w);
            } else if (paragraph instanceof TextFragment) {
                flowText((TextFragment) paragraph, x, w);
            } else {
                float h = measure(paragraph, w, null, null);
                if (y - h < bottom && !pageEmpty) {
                    newPage(false);
                }
                draw(paragraph, x, y, w, null, null);
                y -= h;
                pageEmpty = false;
            }
        }
    }

    private void flowText(TextFragment text, float x, float w) throws IOException {
        y -= (float) text.margin.top;
        float top = y;
        for (Line line : lines(text, w, null, true)) {
            if (y - line.height() < bottom && !pageEmpty) {
                newPage(false);
                top = y;
            }
            drawLine(line, x, y, w, alignment(text, null, null));
            y -= line.height();
            pageEmpty = false;
        }
        drawn(text, x, top, w, top - y);
        y -= (float) text.margin.bottom;
    }

    private void flowTable(Table table, float x, float w) throws IOException {
        float[] cols = columns(table, w);
        float tx = x + (float) table.margin.left;
        y -= (float) table.margin.top;
        float top = y;
        for (Row row : table.rows.list) {
            float h = rowHeight(table, cols, row);
            if (h > y - bottom && !pageEmpty) {
                border(table.border, tx, top, sum(cols, 0, cols.length), top - y);
                newPage(false);
                top = y;
            }
            if (h > y - bottom && row.cells.list.size() == 1) {
                Cell cell = row.cells.list.get(0);
                MarginInfo pad = padding(table, cell);
                flow(cell.paragraphs.list, tx + (float) pad.left, sum(cols, 0, cell.colSpan) - (float) (pad.left + pad.right));
                top = y;
                continue;
            }
            drawRow(table, cols, row, tx, y, h);
            y -= h;
            pageEmpty = false;
        }
        border(table.border, tx, top, sum(cols, 0, cols.length), top - y);
        y -= (float) table.margin.bottom;
    }

    private void flowNotes(List<Note> notes, float x, float w) throws IOException {
        for (Note note : new ArrayList<>(notes)) {
            if (!note.text.isEmpty()) {
                TextFragment mark = new TextFragment(note.text);
                mark.getTextState().setFontSize(7);
                flowText(mark, x, w);
            }
            flow(note.paragraphs.list, x, w);
        }
        notes.clear();
    }

    // ---- measure and draw without page breaks

    private float measure(BaseParagraph paragraph, float w, TextState defaults, Cell cell) throws IOException {
        if (paragraph instanceof TextFragment) {
            float h = (float) (paragraph.margin.top + paragraph.margin.bottom);
            for (Line line : lines((TextFragment) paragraph, w, defaults, cell == null || cell.wordWrapped)) {
                h += line.height();
            }
            return h;
        }
        if (paragraph instanceof Table) {
            Table table = (Table) paragraph;
            float[] cols = columns(table, w);
            float h = (float) (table.margin.top + table.margin.bottom);
            for (Row row : table.rows.list) {
                h += rowHeight(table, cols, row);
            }
            return h;
        }
        if (paragraph instanceof Image) {
            return imageSize((Image) paragraph, w)[1];
        }
        if (paragraph instanceof TextBoxField) {
            return (float) ((TextBoxField) paragraph).height;
        }
        if (paragraph instanceof CheckboxField) {
            return (float) ((CheckboxField) paragraph).height;
        }
        return 0;
    }

    private void draw(BaseParagraph paragraph, float x, float yTop, float w, TextState defaults, Cell cell) throws IOException {
        if (paragraph instanceof TextFragment) {
            TextFragment text = (TextFragment) paragraph;
            float ty = yTop - (float) text.margin.top;
            for (Line line : lines(text, w, defaults, cell == null || cell.wordWrapped)) {
                drawLine(line, x, ty, w, alignment(text, defaults, cell));
                ty -= line.height();
            }
            drawn(text, x, yTop, w, yTop - ty);
        } else if (paragraph instanceof Table) {
            Table table = (Table) paragraph;
            float[] cols = columns(table, w);
            float tx = x + (float) table.margin.left;
            float top = yTop - (float) table.margin.top;
            float ty = top;
            for (Row row : table.rows.list) {
                float h = rowHeight(table, cols, row);
                drawRow(table, cols, row, tx, ty, h);
                ty -= h;
            }
            border(table.border, tx, top, sum(cols, 0, cols.length), top - ty);
        } else if (paragraph instanceof Image) {
            PDImageXObject image = image((Image) paragraph);
            float[] size = imageSize((Image) paragraph, w);
            if (image != null) {
                cs.drawImage(image, alignedX(paragraph, cell, x, w, size[0]), yTop - size[1], size[0], size[1]);
            }
        } else if (paragraph instanceof TextBoxField) {
            TextBoxField field = (TextBoxField) paragraph;
            textField(field, alignedX(field, cell, x, w, (float) field.width), yTop);
        } else if (paragraph instanceof CheckboxField) {
            CheckboxField box = (CheckboxField) paragraph;
            float bw = (float) box.width;
            float bh = (float) box.height;
            java.awt.Color color = box.characteristics.border == null ? java.awt.Color.BLACK : box.characteristics.border.awt;
            cs.setStrokingColor(color);
            cs.setLineWidth(box.border == null ? 1 : box.border.width);
            cs.addRect(alignedX(box, cell, x, w, bw), yTop - bh, bw, bh);
            cs.stroke();
        }
    }

    private void drawn(TextFragment text, float x, float yTop, float w, float h) {
        text.drawnRect = new Rectangle(x, yTop - h, x + w, yTop);
        text.drawnOn = section;
        if (text.footNote != null && !footNotes.contains(text.footNote)) {
            footNotes.add(text.footNote);
        }
        if (text.endNote != null && !endNotes.contains(text.endNote)) {
            endNotes.add(text.endNote);
        }
    }

    // ---- tables

    private float[] columns(Table table, float w) {
        float avail = w - (float) (table.margin.left + table.margin.right);
        List<Float> widths = new ArrayList<>();
        if (table.columnWidths != null) {
            for (String token : table.columnWidths.trim().split("\\s+")) {
                if (!token.isEmpty()) {
                    widths.add(Float.parseFloat(token));
                }
            }
        }
        if (widths.isEmpty()) {
            int count = 1;
            for (Row row : table.rows.list) {
                count = Math.max(count, row.cells.list.stream().mapToInt(cell -> cell.colSpan).sum());
            }
            for (int i = 0; i < count; i++) {
                widths.add(avail / count);
            }
        }
        float[] cols = new float[widths.size()];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = widths.get(i);
        }
        return cols;
    }

    private static float sum(float[] cols, int from, int count) {
        float sum = 0;
        for (int i = from; i < Math.min(cols.length, from + count); i++) {
            sum += cols[i];
        }
        return sum;
    }

    private static MarginInfo padding(Table table, Cell cell) {
        if (cell.margin != null) {
            return cell.margin;
        }
        return table.defaultCellPadding != null ? table.defaultCellPadding : new MarginInfo();
    }

    private float rowHeight(Table table, float[] cols, Row row) throws IOException {
        if (row.fixedRowHeight > 0) {
            return (float) row.fixedRowHeight;
        }
        float h = (float) row.minRowHeight;
        int col = 0;
        for (Cell cell : row.cells.list) {
            MarginInfo pad = padding(table, cell);
            float inner = sum(cols, col, cell.colSpan) - (float) (pad.left + pad.right);
            col += cell.colSpan;
            float content = (float) (pad.top + pad.bottom);
            for (BaseParagraph paragraph : cell.paragraphs.list) {
                content += measure(paragraph, inner, table.defaultCellTextState, cell);
            }
            h = Math.max(h, content);
        }
        return h;
    }

    private void drawRow(Table table, float[] cols, Row row, float x, float yTop, float h) throws IOException {
        int col = 0;
        for (Cell cell : row.cells.list) {
            float cx = x + sum(cols, 0, col);
            float cw = sum(cols, col, cell.colSpan);
            col += cell.colSpan;
            if (cell.backgroundColor != null) {
                cs.setNonStrokingColor(cell.backgroundColor.awt);
                cs.addRect(cx, yTop - h, cw, h);
                cs.fill();
            }
            MarginInfo pad = padding(table, cell);
            float inner = cw - (float) (pad.left + pad.right);
            float content = 0;
            for (BaseParagraph paragraph : cell.paragraphs.list) {
                content += measure(paragraph, inner, table.defaultCellTextState, cell);
            }
            float free = h - (float) (pad.top + pad.bottom) - content;
            float cy = yTop - (float) pad.top - (cell.verticalAlignment == 2 ? free / 2 : cell.verticalAlignment == 3 ? free : 0);
            for (BaseParagraph paragraph : cell.paragraphs.list) {
                float ph = measure(paragraph, inner, table.defaultCellTextState, cell);
                draw(paragraph, cx + (float) pad.left, cy, inner, table.defaultCellTextState, cell);
                cy -= ph;
            }
            border(cell.border != null ? cell.border : table.defaultCellBorder, cx, yTop, cw, h);
        }
        border(row.border, x, yTop, sum(cols, 0, cols.length), h);
    }

    /** Sides are bit flags: 1 left, 2 top, 4 right, 8 bottom. */
    private void border(BorderInfo border, float x, float yTop, float w, float h) throws IOException {
        if (border == null) {
            return;
        }
        line((border.sides & 1) != 0, border.left, x, yTop - h, x, yTop);
        line((border.sides & 2) != 0, border.top, x, yTop, x + w, yTop);
        line((border.sides & 4) != 0, border.right, x + w, yTop - h, x + w, yTop);
        line((border.sides & 8) != 0, border.bottom, x, yTop - h, x + w, yTop - h);
    }

    private void line(boolean shown, GraphInfo graph, float x1, float y1, float x2, float y2) throws IOException {
        if (shown && graph.lineWidth > 0) {
            cs.setStrokingColor(graph.color.awt);
            cs.setLineWidth(graph.lineWidth);
            cs.moveTo(x1, y1);
            cs.lineTo(x2, y2);
            cs.stroke();
        }
    }

    // ---- images and form fields

    private PDImageXObject image(Image image) throws IOException {
        if (image.data == null || image.data.length == 0) {
            return null;
        }
        PDImageXObject object = images.get(image);
        if (object == null) {
            object = PDImageXObject.createFromByteArray(pdf, image.data, "image");
            images.put(image, object);
        }
        return object;
    }

    /** Fixed sizes win (one of them keeps the aspect ratio); else pixels as points times the scale; never wider than w. */
    private float[] imageSize(Image image, float w) throws IOException {
        PDImageXObject object = image(image);
        if (object == null) {
            return new float[] {0, 0};
        }
        float iw = (float) (object.getWidth() * image.imageScale);
        float ih = (float) (object.getHeight() * image.imageScale);
        if (image.fixWidth > 0 && image.fixHeight > 0) {
            iw = (float) image.fixWidth;
            ih = (float) image.fixHeight;
        } else if (image.fixWidth > 0) {
            ih = ih * (float) image.fixWidth / iw;
            iw = (float) image.fixWidth;
        } else if (image.fixHeight > 0) {
            iw = iw * (float) image.fixHeight / ih;
            ih = (float) image.fixHeight;
        }
        if (iw > w && w > 0) {
            ih = ih * w / iw;
            iw = w;
        }
        return new float[] {iw, ih};
    }

    private void textField(TextBoxField field, float x, float yTop) throws IOException {
        if (acroForm == null) {
            acroForm = new PDAcroForm(pdf);
            PDResources resources = new PDResources();
            resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
            acroForm.setDefaultResources(resources);
            acroForm.setDefaultAppearance("/Helv 0 Tf 0 g");
            pdf.getDocumentCatalog().setAcroForm(acroForm);
        }
        PDTextField text = new PDTextField(acroForm);
        text.setPartialName("field" + (acroForm.getFields().size() + 1));
        DefaultAppearance look = field.defaultAppearance;
        float[] rgb = (look == null ? java.awt.Color.BLACK : look.textColor).getRGBColorComponents(null);
        text.setDefaultAppearance(String.format(Locale.ROOT, "/Helv %.1f Tf %.3f %.3f %.3f rg",
                look == null ? 0 : look.fontSize, rgb[0], rgb[1], rgb[2]));
        text.setMultiline(field.multiline);
        text.setDoNotScroll(!field.scrollable);
        if (field.maxLen > 0) {
            text.setMaxLen(field.maxLen);
        }
        PDAnnotationWidget widget = text.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(x, yTop - (float) field.height, (float) field.width, (float) field.height));
        widget.setPage(pdPage);
        widget.setPrinted(true);
        pdPage.getAnnotations().add(widget);
        acroForm.getFields().add(text);
        field.rect = new Rectangle(x, yTop - field.height, x + field.width, yTop);
    }

    private static float alignedX(BaseParagraph paragraph, Cell cell, float x, float w, float width) {
        int align = paragraph.horizontalAlignment != 0 ? paragraph.horizontalAlignment : cell != null ? cell.alignment : 0;
        return x + (align == HorizontalAlignment.Center ? (w - width) / 2 : align == HorizontalAlignment.Right ? w - width : 0);
    }

    // ---- text

    private static int alignment(TextFragment text, TextState defaults, Cell cell) {
        if (text.horizontalAlignment != 0) {
            return text.horizontalAlignment;
        }
        if (text.textState.horizontalAlignment != null) {
            return text.textState.horizontalAlignment;
        }
        if (cell != null && cell.alignment != 0) {
            return cell.alignment;
        }
        return defaults != null && defaults.horizontalAlignment != null ? defaults.horizontalAlignment : HorizontalAlignment.Left;
    }

    private static final class Run {
        String text;
        float width;
        PDFont font;
        float size;
        java.awt.Color color;
        boolean underline;
    }

    private static final class Line {
        final List<Run> runs = new ArrayList<>();
        float width;
        float size;
        float spacing;

        float height() {
            return size * 1.2f + spacing;
        }
    }

    private List<Line> lines(TextFragment text, float w, TextState defaults, boolean wrap) throws IOException {
        List<Line> lines = new ArrayList<>();
        if (text.getText().isEmpty()) {
            return lines;
        }
        Line line = new Line();
        lines.add(line);
        List<TextSegment> segments = new ArrayList<>(text.segments.list);
        if (text.footNote != null && !text.footNote.text.isEmpty()) {
            TextSegment mark = new TextSegment();
            mark.setText(" " + text.footNote.text);
            segments.add(mark);
        }
        for (TextSegment segment : segments) {
            TextState[] chain = {segment.textState, text.textState, defaults};
            Run style = new Run();
            Integer fontStyle = pick(chain, s -> s.fontStyle);
            Font font = pick(chain, s -> s.font);
            style.font = font(font, fontStyle != null && fontStyle == FontStyles.Bold);
            Float size = pick(chain, s -> s.fontSize);
            style.size = size != null ? size : DEFAULT_FONT_SIZE;
            Color color = pick(chain, s -> s.foregroundColor);
            style.color = color != null ? color.awt : java.awt.Color.BLACK;
            style.underline = Boolean.TRUE.equals(pick(chain, s -> s.underline));
            Float spacing = pick(chain, s -> s.lineSpacing);
            String[] parts = segment.text.replace("\r", "").replace("#$TAB", "\t").split("\n", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    line = new Line();
                    lines.add(line);
                }
                line.size = Math.max(line.size, style.size);
                line.spacing = Math.max(line.spacing, spacing != null ? spacing : 0);
                for (String token : parts[i].split("(?<=[ \t])|(?=\t)")) {
                    line = add(lines, line, token, style, w, wrap, text.tabStops);
                }
            }
        }
        return lines;
    }

    private static <T> T pick(TextState[] chain, java.util.function.Function<TextState, T> value) {
        for (TextState state : chain) {
            if (state != null && value.apply(state) != null) {
                return value.apply(state);
            }
        }
        return null;
    }

    /** Adds a word (or a tab) to the line, starting new lines where it does not fit; returns the current line. */
    private Line add(List<Line> lines, Line line, String token, Run style, float w, boolean wrap, TabStops tabs) throws IOException {
        if (token.equals("\t")) {
            float next = line.width + width(style.font, style.size, "    ");
            if (tabs != null) {
                for (TabStop stop : tabs.list) {
                    if (stop.position > line.width) {
                        next = stop.position;
                        break;
                    }
                }
            }
            return append(line, "", next - line.width, style);
        }
        String text = clean(style.font, token);
        if (text.isEmpty()) {
            return line;
        }
        float tw = width(style.font, style.size, text);
        if (wrap && line.width + tw > w && !line.runs.isEmpty()) {
            line = newLine(lines, style);
            if (text.isBlank()) {
                return line;
            }
        }
        if (!wrap || tw <= w) {
            return append(line, text, tw, style);
        }
        for (int i = 0; i < text.length(); ) {
            int end = text.offsetByCodePoints(i, 1);
            String part = text.substring(i, end);
            float pw = width(style.font, style.size, part);
            if (line.width + pw > w && !line.runs.isEmpty()) {
                line = newLine(lines, style);
            }
            append(line, part, pw, style);
            i = end;
        }
        return line;
    }

    private static Line newLine(List<Line> lines, Run style) {
        Line line = new Line();
        line.size = style.size;
        line.spacing = lines.get(lines.size() - 1).spacing;
        lines.add(line);
        return line;
    }

    private static Line append(Line line, String text, float width, Run style) {
        Run last = line.runs.isEmpty() ? null : line.runs.get(line.runs.size() - 1);
        if (last != null && last.font == style.font && last.size == style.size && last.color.equals(style.color)
                && last.underline == style.underline && !text.isEmpty() && !last.text.isEmpty()) {
            last.text += text;
            last.width += width;
        } else {
            Run run = new Run();
            run.text = text;
            run.width = width;
            run.font = style.font;
            run.size = style.size;
            run.color = style.color;
            run.underline = style.underline;
            line.runs.add(run);
        }
        line.width += width;
        return line;
    }

    private void drawLine(Line line, float x, float yTop, float w, int align) throws IOException {
        float lx = x + (align == HorizontalAlignment.Center ? (w - line.width) / 2 : align == HorizontalAlignment.Right ? w - line.width : 0);
        float base = yTop - line.size * 0.95f;
        for (Run run : line.runs) {
            if (!run.text.isEmpty()) {
                cs.beginText();
                cs.setFont(run.font, run.size);
                cs.setNonStrokingColor(run.color);
                cs.newLineAtOffset(lx, base);
                cs.showText(run.text);
                cs.endText();
            }
            if (run.underline) {
                cs.setStrokingColor(run.color);
                cs.setLineWidth(run.size / 18);
                cs.moveTo(lx, base - run.size / 8);
                cs.lineTo(lx + run.width, base - run.size / 8);
                cs.stroke();
            }
            lx += run.width;
        }
    }

    private PDFont font(Font font, boolean bold) throws IOException {
        if (font == null || font.data == null) {
            return bold ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
        }
        PDFont loaded = fonts.get(font.data);
        if (loaded == null) {
            loaded = PDType0Font.load(pdf, new ByteArrayInputStream(font.data), font.subset);
            fonts.put(font.data, loaded);
        }
        return loaded;
    }

    private static float width(PDFont font, float size, String text) throws IOException {
        return font.getStringWidth(text) / 1000f * size;
    }

    /** Drops control characters and puts '?' for characters the font has no glyph for. */
    private String clean(PDFont font, String text) {
        Map<Integer, Boolean> known = glyphs.computeIfAbsent(font, f -> new HashMap<>());
        StringBuilder clean = new StringBuilder();
        text.codePoints().forEach(cp -> {
            if (cp < 0x20) {
                return;
            }
            boolean ok = known.computeIfAbsent(cp, c -> {
                try {
                    font.encode(new String(Character.toChars(c)));
                    return true;
                } catch (IOException | IllegalArgumentException e) {
                    return false;
                }
            });
            clean.append(ok ? new String(Character.toChars(cp)) : "?");
        });
        return clean.toString();
    }
}
