/*
 * Classifies and parses a command argument that may be one integer, a "*", or a comma-separated
 * list of integers. validateInteger tries a plain integer first, then the star, then
 * isMultiInteger. parseMultiInteger turns a list into an int array.
 */
package com.velvera.ipmi.text;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MultiInteger
{ 
    
    /**
     * Result codes returned by validateInteger.
     */
    public static final int INTEGER = 0;
    public static final int STAR = 1;
    public static final int MULTI_INTEGER = 2;
    public static final int UNKNOWN = 99;
    
    public static boolean isMultiInteger(String pmt)
    {
        if (pmt == null || pmt.length() == 0)
          return false;
        // A list needs at least one comma, so "1123" on its own is not a list.
        if (pmt.indexOf(",") == -1)
          return false;
        
        // StringTokenizer skips empty tokens, so "1,,2" and "1," still count as lists. Any token
        // that is not an integer, as in "1123,a,b", makes the result false.
        StringTokenizer vtok = new StringTokenizer(pmt, ",");
        while (vtok.hasMoreTokens()) {
          String ivt = vtok.nextToken();
          try {
            Integer.parseInt(ivt);
          } catch (NumberFormatException e) {
            return false;
          }
        }
        return true;
    }

  
    public static int[] parseMultiInteger(String pmt) {
       
        // A null or empty input returns null rather than an empty array.
        if (pmt == null || pmt.length() == 0)
          return null;
              
        ArrayList actList = new ArrayList();
        
       StringTokenizer vtok = new StringTokenizer(pmt, ",");
       while (vtok.hasMoreTokens()) {
         String ivt = vtok.nextToken();
         try {
           // Tokens that are not integers are dropped, so "1123,a,b" yields {1123}. No comma is
           // needed: "5" yields {5}.
           actList.add(Integer.valueOf(Integer.parseInt(ivt)));
         } catch (NumberFormatException e) {
         }
       }

       
       int aint[] = new int[actList.size()];
       for (int i=0; i < actList.size(); i ++)
       {
           int x = ((Integer)actList.get(i)).intValue();
           aint[i] = x;
       }
      
       return aint;
   }
    
    /**
     * The checks run in a set order: "7" is INTEGER, "*" is STAR, "1,2" is MULTI_INTEGER and "a"
     * is UNKNOWN.
     */
    public static int validateInteger(String val) {
        try {
            Integer.parseInt(val);
            return MultiInteger.INTEGER;

        } catch (NumberFormatException nfe) {
             if ("*".equals(val) )
                return MultiInteger.STAR;

            if (isMultiInteger(val))
                return MultiInteger.MULTI_INTEGER;
            
        }

        return MultiInteger.UNKNOWN;
    }
   

    
    /**
     * Prints false, true, false, and then 1123 from the parsed list.
     */
    public static void main (String args[])
    {
        System.out.println( isMultiInteger("1123") );
        System.out.println( isMultiInteger("1,1,2,3") );
        System.out.println( isMultiInteger("1123,a,b") ); 
        int aint[] = parseMultiInteger("1123,a,b");
        if (aint != null)
            for (int i=0; i < aint.length;i ++) 
                System.out.println(aint[i]);
             
    }
    
}
