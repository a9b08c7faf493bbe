// Stand-in for ML Kit (com.google.mlkit, Google Maven only, native models): recognized text in blocks, lines and elements.
package com.google.mlkit.vision.text;

import java.util.List;

public class Text {
    private final List<TextBlock> textBlocks;

    Text(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final List<Element> elements;

        Line(List<Element> elements) {
            this.elements = elements;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final String text;

        Element(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
