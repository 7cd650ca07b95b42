package com.valmeren.xml.nom;

import java.util.StringTokenizer;

/**
 * Finds nodes by a path of tags, such as "&lt;a&gt;&lt;b&gt;": the node itself must be named a,
 * and the match is its child named b. A leading "?" lets the first step match the node or any
 * node below it.
 */
public class Find {

    /**
     * @param node The node to start at.
     * @param path The path of tags.
     * @return The first node matched by the last step of the path, or 0.
     */
    public static int firstMatch(int node, String path) {
        // The "?" only widens the first step; later steps always match direct children.
        boolean anywhere = path.startsWith("?");
        // Both brackets delimit and empty tokens are skipped, so "<a><b>" and "a>b" both give
        // steps a and b.
        StringTokenizer tokenizer = new StringTokenizer(anywhere ? path.substring(1) : path, "<>");
        String[] steps = new String[tokenizer.countTokens()];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = tokenizer.nextToken();
        }
        // A path without any tag matches nothing.
        return steps.length == 0 ? 0 : match(node, steps, 0, anywhere);
    }

    private static int match(int node, String[] steps, int step, boolean anywhere) {
        if (steps[step].equals(Node.getName(node))) {
            if (step == steps.length - 1) {
                return node;
            }
            // Children are tried in document order; the first full match wins.
            for (int child = Node.getFirstChild(node); child != 0; child = Node.getNextSibling(child)) {
                int found = match(child, steps, step + 1, false);
                if (found != 0) {
                    return found;
                }
            }
        }
        // Runs also when this node matched but the rest of the path failed, so a deeper node with
        // the first tag can still match.
        if (anywhere) {
            for (int child = Node.getFirstChild(node); child != 0; child = Node.getNextSibling(child)) {
                int found = match(child, steps, step, true);
                if (found != 0) {
                    return found;
                }
            }
        }
        return 0;
    }
}
