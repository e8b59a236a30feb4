/*
 * A package-private JLine ConsoleReader built with the default constructor.
 */
package com.velvera.ipmi.text;

import java.io.IOException;

import jline.console.ConsoleReader;

class JlineReader extends ConsoleReader {

    public JlineReader() throws IOException {
        super();
    }

}
