// Stand-in for the app engine's mark of a property that a script may read.
package com.uzmap.pkg.uzcore.annotation;

public @interface UzJavascriptProperty {
}
