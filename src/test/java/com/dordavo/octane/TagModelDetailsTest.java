package com.dordavo.octane;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TagModelDetailsTest {

    @Test
    public void worksOutTheChipModelFromAnE280Tid() {
        assertEquals(TagModelName.Monza4QT, new TagModelDetails("E2801001200074A5").getModelName());
    }

    @Test
    public void anUnknownModelNumberOrAnotherHeaderGivesOther() {
        // a model number no chip has must not reach the switch as null
        assertEquals(TagModelName.Other, new TagModelDetails("E2801105200074A5").getModelName());
        // another header is not parsed, so a TID written in spaced words does not throw
        assertEquals(TagModelName.Other, new TagModelDetails("E200 3412 0123").getModelName());
    }
}
