/*
 * Splits a slash-separated preferences path into PathEntry objects, one per nextEntry call while
 * hasMoreEntries is true, keeping its position in index between calls. A segment is either a bare
 * key, as in /SOpG, or bracketed groups joined by ':', where the first group holds keys and every
 * later group holds values, as in /[List]:[abc]. A backslash escapes the next character, and every
 * key must be four characters long.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.InvalidParameterException;

/**
 * Implementation class
 */
class PathParser {

    /**
     * index is the next character to read and only ever moves forward.
     */
    private char[] path;
    private int index;

    /**
     * Removing every trailing '/' means a '/' is never the last character, so the read just after
     * a leading '/' in nextEntry stays in bounds; a path of only slashes becomes empty and yields
     * no entries.
     */
    protected PathParser(String path) {
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        this.path = path.toCharArray();
        index = 0;
    }

    /**
     * Must be checked before each nextEntry call, which reads path[index] without a bounds check.
     */
    protected boolean hasMoreEntries() {
        return path.length > index;
    }

    /**
     * Reads one segment from the '/' at index and leaves index on the next segment's '/' or at the
     * end; anything else at index throws InvalidParameterException.
     */
    protected PathEntry nextEntry() {
        PathEntry pathEntry = null;

        if (path[index] == '/') {
            //here we start
            index++;
            StringBuffer sb = new StringBuffer();
            // stillKey turns false after the first ']:[' so later text is stored as values.
            boolean insideBraces = false;
            boolean stillKey = true;

            if (path[index] == '[') {
                insideBraces = true;
                index++;
            }

            boolean done = false;
            while (!done) {
                // The end of the path closes a bare segment but means an unclosed '[' in bracket
                // syntax.
                if (index >= path.length) {
                    //finishing
                    if (insideBraces) {
                        throw new InvalidParameterException("missing ] at pos " + index + " " + new String(path));
                    } else {
                        //found end of entry
                        done = true;
                        if (pathEntry == null) {
                            pathEntry = new PathEntry();
                        }
                        addFoundItem(stillKey, pathEntry, sb);
                    }
                }
                //parsing
                else if (path[index] == '\\') {
                    //'\' signals escape character
                    index++;
                    // The escaped character is taken literally, so an escaped '/', ':' or ']'
                    // becomes part of the item instead of a separator.
                    if (index >= path.length) {
                        throw new InvalidParameterException("missing escaped character at pos " + index + " " + new String(path));
                    }
                    sb.append(path[index]);
                    index++;
                } else if (insideBraces && path[index] == ']') {
                    //end of record
                    index++;
                    if (pathEntry == null) {
                        pathEntry = new PathEntry();
                    }

                    // A ']' must be followed by the end, a '/', or ':[' opening the next group;
                    // for /[List]:[abc] the first ']' stores key List and the second stores value
                    // abc.
                    if (path.length == index) {
                        addFoundItem(stillKey, pathEntry, sb);
                        done = true;
                    } else if (path[index] == ':') {
                        //maybe next record
                        index++;
                        if (index < path.length && path[index] == '[') {
                            //next record follows
                            index++;
                            addFoundItem(stillKey, pathEntry, sb);
                            stillKey = false;
                            sb = new StringBuffer();
                            continue;
                        } else {
                            throw new InvalidParameterException("missing [ at pos " + index + " " + new String(path));
                        }
                    } else if (path[index] == '/')  {
                        // The '/' is left unread so the next nextEntry call starts on it.
                        addFoundItem(stillKey, pathEntry, sb);
                        done = true;
                    } else {
                        throw new InvalidParameterException("missing / at pos " + index + " " + new String(path));
                    }
                } else if (path[index] == '/')  {
                    if (insideBraces) {
                        throw new InvalidParameterException("missing ] at pos " + index + " " + new String(path));
                    } else {
                        //found end of entry
                        done = true;
                        if (pathEntry == null) {
                            pathEntry = new PathEntry();
                        }
                        addFoundItem(stillKey, pathEntry, sb);
                    }
                } else if (path[index] == ':') {
                    //found field separator
                    if (pathEntry == null) {
                        pathEntry = new PathEntry();
                    }
                    // Stores the field as key or value according to stillKey and starts a new
                    // buffer.
                    addFoundItem(stillKey, pathEntry, sb);
                    sb = new StringBuffer();
                    index++;
                } else if (path[index] == '[' || path[index] == ']') {
                    // Brackets elsewhere must be escaped.
                    throw new InvalidParameterException("invalid " + path[index] + " at pos " + index + " " + new String(path));
                } else {
                    sb.append(path[index]);
                    index++;
                }
            }

            if (pathEntry != null) {
                if (pathEntry.isList()) {
                    // A list needs one value per key: [ABCD:EFGH]:[1:2] pairs ABCD with 1 and EFGH
                    // with 2; a record must have exactly one key.
                    if (pathEntry.getKeys().size() != pathEntry.getValues().size()) {
                        throw new InvalidParameterException("invalid path spec. key and value list doesn't match: " + pathEntry);
                    }
                } else {
                    if (pathEntry.getKeys().size() != 1) {
                        throw new InvalidParameterException("invalid path spec. No multiple keys for a record item allowed: " + pathEntry);
                    }
                }
            }
        } else {
            throw new InvalidParameterException("invalid path spec @ pos " + index + " " + new String(path));
        }
        return pathEntry;
    }

    private void addFoundItem(boolean stillKey, PathEntry pathEntry, StringBuffer sb) {
        String item = sb.toString();
        if (stillKey) {
            // Values may have any length, including empty.
            if (item.length() != 4) {
                throw new InvalidParameterException("Found item '" + item + "' has invalid length of " + item.length() + ". Expecting length of 4.");
            }
            pathEntry.addKey(item);
        } else {
            pathEntry.addValue(item);
        }
    }

    /**
     * Parses two sample paths, prints each entry found, and exits the JVM with status 0.
     */
    public static void main(String[] args) {
        String path = "/a\\[\\]x:wefs/[b B :Key ]:[c:302974320 50y  0tyr0 tyer 0e\\:]";
        System.out.println("path -> " + path);
        PathParser pathParser = new PathParser(path);
        while (pathParser.hasMoreEntries()) {
            System.out.println("found entry " + pathParser.nextEntry().toString());
        }
        System.out.println("-------------");
        path = "/[ba\\/d:doof:ganz]:[:32165497:]";
        System.out.println("path -> " + path);
        pathParser = new PathParser(path);
        while (pathParser.hasMoreEntries()) {
            System.out.println("found entry " + pathParser.nextEntry().toString());
        }
        System.out.println("-------------");
        System.exit(0);
    }
}
