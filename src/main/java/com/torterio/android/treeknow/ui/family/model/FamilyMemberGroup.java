/*
 * Pairs a generation code with the array of FamilyMember entries in that generation; FamilyMember
 * is also Serializable, so a whole group can go into a Bundle.
 */
package com.torterio.android.treeknow.ui.family.model;

import java.io.Serializable;

/**
 * The members of one generation of a family.
 */
public class FamilyMemberGroup implements Serializable {

    private int gen_code;
    private FamilyMember[] members;

    public int getGen_code() {
        return gen_code;
    }

    public void setGen_code(int gen_code) {
        this.gen_code = gen_code;
    }

    public FamilyMember[] getMembers() {
        return members;
    }

    public void setMembers(FamilyMember[] members) {
        this.members = members;
    }
}
