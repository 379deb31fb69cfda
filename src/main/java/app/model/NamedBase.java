/*
 * Abstract ItemBase subtype whose name is fixed once at construction.
 */
package app.model;

import app.spec.ParentSpec;

abstract class NamedBase extends ItemBase {

    final protected String name;

    protected NamedBase(String name, ParentSpec parentSpec) {
        this.name = name;
    }


}
