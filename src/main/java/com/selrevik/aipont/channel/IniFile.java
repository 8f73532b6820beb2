package com.selrevik.aipont.channel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an INI file: "[section]" lines open a section, "key = value" lines fill it, and text after
 * ';' or '#' is a comment. Keys before the first section are left out. A file that is missing or
 * can't be read gives no sections.
 */
public class IniFile {
    private final Map<String, Section> mSections = new LinkedHashMap<>();

    public IniFile(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            Section section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = stripComment(line).trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    section = mSections.get(name);
                    if (section == null) {
                        section = new Section();
                        mSections.put(name, section);
                    }
                } else if (section != null && line.indexOf('=') > 0) {
                    int equals = line.indexOf('=');
                    section.mValues.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            mSections.clear();
        }
    }

    private static String stripComment(String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == ';' || c == '#') {
                return line.substring(0, i);
            }
        }
        return line;
    }

    public Map<String, Section> getSections() {
        return mSections;
    }

    public static class Section {
        private final Map<String, String> mValues = new LinkedHashMap<>();

        public Map<String, String> getValues() {
            return mValues;
        }
    }
}
