/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.scripting;

import java.util.ArrayList;
import java.util.List;

/** Turns the scripting language's lists into Java: words split on white space, {braces} group words. */
public class LanguageUtilities {

  public String[] toArray(String list) {
    List<String> result = new ArrayList<String>();
    StringBuilder word = null;
    int depth = 0;
    for (char c : list.toCharArray()) {
      if (c == '{' && depth++ == 0) {
        word = new StringBuilder();
      } else if (c == '}' && depth > 0 && --depth == 0) {
        result.add(word.toString());
        word = null;
      } else if (Character.isWhitespace(c) && depth == 0) {
        if (word != null) result.add(word.toString());
        word = null;
      } else {
        (word == null ? word = new StringBuilder() : word).append(c);
      }
    }
    if (word != null) result.add(word.toString());
    return result.toArray(new String[result.size()]);
  }
}
