package com.lorbevia.ejb.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the platform's attribute value: its items are text (rows of nc_params) or
 * references (rows of nc_references); the text of a reference is its decimal id.
 */
public class AttributeValue {
    final List<Object> items = new ArrayList<Object>();

    public String getValue() {
        return items.isEmpty() ? null : items.get(0).toString();
    }

    public BigInteger getReference() {
        return items.isEmpty() || !(items.get(0) instanceof BigInteger) ? null : (BigInteger) items.get(0);
    }

    public void setValue(String value) {
        items.clear();
        addMultipleValue(value);
    }

    public void setReference(BigInteger reference) {
        items.clear();
        addMultipleValue(reference);
    }

    /**
     * A BigInteger is added as a reference, anything else as text.
     */
    public void addMultipleValue(Object value) {
        if (value != null) {
            items.add(value);
        }
    }

    public Collection readMultipleValues() {
        List<String> values = new ArrayList<String>();
        for (Object item : items) {
            values.add(item.toString());
        }
        return values;
    }

    public int getMultipleCount() {
        return items.size();
    }

    public AttributeValue getMultipleItem(int index) {
        AttributeValue item = new AttributeValue();
        item.addMultipleValue(items.get(index));
        return item;
    }
}
