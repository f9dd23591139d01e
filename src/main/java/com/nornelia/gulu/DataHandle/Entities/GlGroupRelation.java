/*
 * Wraps the group that a relation entry refers to.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlGroupRelation {

    private GlGroup glGroup;

    public GlGroup getGlGroup() { return glGroup; }
}
