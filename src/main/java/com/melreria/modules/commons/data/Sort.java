/*
 * Holds an ordered list of sort orders, each a property, a direction and a null placement. List
 * position sets priority: the first order decides and later ones break ties when
 * GenericEaoImpl.getQuery turns them into ORDER BY terms.
 */
package com.melreria.modules.commons.data;

import java.util.List;

/**
 * 功能概要：排序(按顺序排列的排序项)
 * 
 */
public class Sort {

    public static enum Direction {
        ASC, DESC;

        /**
         * Case-insensitive, so "desc" gives DESC; "up", or a null value whose toUpperCase call
         * fails, is rethrown as IllegalArgumentException naming the value.
         */
        public static Direction fromString(String value) {
            try {
                return Direction.valueOf(value.toUpperCase());
            } catch (Exception e) {
                throw new IllegalArgumentException(value + " is not a valid sort direction", e);
            }
        }
    }

    /**
     * NATIVE leaves nulls where the database puts them; the other two make getQuery order by a
     * null rank before the property.
     */
    public static enum NullHandling {
        NATIVE, NULLS_FIRST, NULLS_LAST;
    }

    public static class Order {

        private final Direction direction;

        private final String property;

        private final NullHandling nullHandling;

        public Order(Direction direction, String property) {
            this(direction, property, NullHandling.NATIVE);
        }

        public Order(Direction direction, String property, NullHandling nullHandling) {
            this.direction = direction;
            this.property = property;
            this.nullHandling = nullHandling;
        }

        public Direction getDirection() {
            return direction;
        }

        public String getProperty() {
            return property;
        }

        public NullHandling getNullHandling() {
            return nullHandling;
        }
    }

    private final List<Order> orders;

    public Sort(List<Order> orders) {
        this.orders = orders;
    }

    public List<Order> getOrders() {
        return orders;
    }
}
