/*
 * Declares an empty class with no fields or methods.
 */
package com.torterio.android.treeknow.ui.family.cache;

public class FamilyMemberCache {
}
