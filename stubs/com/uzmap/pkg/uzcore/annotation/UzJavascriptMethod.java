// Stand-in for the app engine's mark of a method that a script may call.
package com.uzmap.pkg.uzcore.annotation;

public @interface UzJavascriptMethod {
}
