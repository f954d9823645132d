/*
 * Generic list entry that pairs a numeric Value with display Text. It can be placed in a hierarchy
 * through ParentValue and hasChild, and it can carry up to three untyped tags. Each constructor
 * sets only the fields it takes; the rest keep Java defaults.
 */
package ir.BRARENEX.Model;

public class Item {

    /**
     * Package-private, so code outside this package reads it only through getParentValue. It is 0
     * when a constructor without a parent was used.
     */
    long ParentValue;
    boolean hasChild;
    public long Value;
    public String Text;
    /**
     * No constructor sets Color, so it stays null until assigned directly.
     */
    public String Color;
    /**
     * Untyped extras: callers must cast what getTag1 to getTag3 return, and each is null unless a
     * tag-taking constructor set it.
     */
    Object Tag1;
    Object Tag2;
    Object Tag3;

    public Item () {

    }

    public Item (long _Value, String _Text) {
        Value = _Value;
        Text = _Text;
    }

    public Item (long _Value, String _Text, long _ParentValue, boolean _hasChild) {
        Value = _Value;
        Text = _Text;
        ParentValue = _ParentValue;
        hasChild = _hasChild;
    }

    public Item (long _Value, String _Text, long _ParentValue, boolean _hasChild, Object _Tag1) {
        Value = _Value;
        Text = _Text;
        ParentValue = _ParentValue;
        hasChild = _hasChild;
        Tag1 = _Tag1;
    }

    public Item (long _Value, String _Text, Object _Tag1) {
        Value = _Value;
        Text = _Text;
        Tag1 = _Tag1;
    }

    public Item (long _Value, String _Text, Object _Tag1, Object _Tag2, Object _Tag3) {
        Value = _Value;
        Text = _Text;
        Tag1 = _Tag1;
        Tag2 = _Tag2;
        Tag3 = _Tag3;
    }

    public Item (long _Value, String _Text, long _ParentValue, boolean _hasChild, Object _Tag1, Object _Tag2, Object _Tag3) {
        Value = _Value;
        Text = _Text;
        ParentValue = _ParentValue;
        hasChild = _hasChild;
        Tag1 = _Tag1;
        Tag2 = _Tag2;
        Tag3 = _Tag3;
    }

    public boolean gethasChild () {
        return hasChild;
    }

    public String getText () {
        return Text;
    }

    public long getValue () {
        return Value;
    }

    public long getParentValue () {
        return ParentValue;
    }

    public Object getTag1 () {
        return Tag1;
    }

    public Object getTag2 () {
        return Tag2;
    }

    public Object getTag3 () {
        return Tag3;
    }
}
