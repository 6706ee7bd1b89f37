/*
 * Serializable holder pairing a month value string with its month name string.
 */
package com.pelnomex.devotionalv2.models;

import java.io.Serializable;

public class HoroMonthUnit implements Serializable {

  public String month_value;
  public String month_name;
  private static final long serialVersionUID = 735233851904613337L;

}
