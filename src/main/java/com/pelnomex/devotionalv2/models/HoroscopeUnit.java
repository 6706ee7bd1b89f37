/*
 * Serializable record of one sign: a base string, its en_sign and tl_sign names, and its month
 * entries.
 */
package com.pelnomex.devotionalv2.models;

import java.io.Serializable;
import java.util.ArrayList;

public class HoroscopeUnit implements Serializable{
        public String base;
        public String en_sign;
        public String tl_sign;
        /**
         * Starts as an empty list, so entries can be added without a null check.
         */
        public ArrayList<HoroMonthUnit> months = new ArrayList<>();

        private static final long serialVersionUID = -5091705903726672905L;

  }
