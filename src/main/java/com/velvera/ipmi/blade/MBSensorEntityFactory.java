/*
 * Turns a one-byte motherboard sensor type code into a concrete AbstractMBSensorEntity, and checks
 * whether an entity already held matches what a code would produce. createAbstractMBSensorEntity
 * picks a class through a switch, where several codes share one class and the B10DRT and B10DRG
 * entities also take an int constructor argument. checkMBSensorType runs a parallel switch that
 * compares the entity's runtime class name with the name expected for the code. The two switches
 * must be kept in step: a code added only to the factory is accepted by the checker for any
 * entity, because the checker's default returns true.
 */
package com.velvera.ipmi.blade;

public class MBSensorEntityFactory {
	/**
	 * Builds a new entity on each call and never returns null, since every branch, the default
	 * included, assigns mb_sensor_entity before the single return.
	 */
	public static AbstractMBSensorEntity createAbstractMBSensorEntity(byte mb_sensor_type)
	{
	    AbstractMBSensorEntity mb_sensor_entity;
	    
	    // Java bytes are signed, so codes 0x26 to 0x7f and every negative byte (0x80 to 0xff)
	    // reach the default branch.
	    switch (mb_sensor_type)
	    {
	        case (byte)0x00:
	        case (byte)0x02:
	        case (byte)0x03:
	        case (byte)0x04:
	        case (byte)0x06:
	            // Five codes share this class. The default branch below builds the same class, so
	            // an unknown code yields the same entity as code 0x00.
	            mb_sensor_entity = new MB_B7DBE_SensorEntity();
	            break;
	        case (byte)0x01:
	            mb_sensor_entity = new MB_BHQME_SensorEntity();
	            break;
	        case (byte)0x05:
	            mb_sensor_entity = new MB_BHDME_SensorEntity();
	            break;
	        case (byte)0x07 : // G28 might
	            mb_sensor_entity = new MB_B7DCL_SensorEntity();
	            break;
	        case (byte)0x08 : // G34 might
	        case (byte)0x09 : // G34 might X9
	        case (byte)0x0a : // G34 might
	        case (byte)0x0d : // B8DTE ..
	            mb_sensor_entity = new MB_B8DT6E_SensorEntity();
	            break;
	        case (byte)0x0b : // G16 might single CPU
	            mb_sensor_entity = new MB_BHQIE_SensorEntity();
	            break;
	        case (byte)0x0c : // B8DTT
	        	mb_sensor_entity = new MB_B8DTT_SensorEntity();
		    	break;
	        case (byte)0x0e : // B8DT6 niagara PF1
	        	mb_sensor_entity = new MB_B8DT6_ACER_SensorEntity();
		    	break;
	        case (byte)0x0f: // B8DTT niagara VF1
	        	mb_sensor_entity = new MB_B8DTT_ACER_SensorEntity();		    		    	
	        	break;		   
	        case (byte)0x10 : // B8DTG
	        	// The trailing comment here repeats the one on code 0x12, but this code builds
	        	// MB_BHDGT_SensorEntity while 0x12 builds MB_B8DTG_SensorEntity, so go by the
	        	// class, not the comment.
	        	mb_sensor_entity = new MB_BHDGT_SensorEntity();
		    	break;		   
	        case (byte)0x11 : // BH8QG6
	       	    mb_sensor_entity = new MB_BHQG6_SensorEntity();
		    	break;		  
	        case (byte)0x12 : // B8DTG
	        	mb_sensor_entity = new MB_B8DTG_SensorEntity();
		    	break;
	        case (byte)0x13 : // P9DR6
	            // Codes 0x13, 0x17 and 0x18 all build MB_B9DR6_SensorEntity, and 0x15, 0x19 and
	            // 0x1a all build MB_B9DRG_SensorEntity. Each code is written as its own case
	            // although the bodies match.
	            mb_sensor_entity = new MB_B9DR6_SensorEntity();
		    	break;
	        case (byte)0x14 : // P9DSu/P9DRTu
	            mb_sensor_entity = new MB_B9DRT_SensorEntity();
		    	break;	
	        case (byte)0x15 : // P9DS6TF/P9DR6TF
	            mb_sensor_entity = new MB_B9DRG_SensorEntity();
		    	break;
	        case (byte)0x16 : // P9DS6/P9DS6-1       
	            mb_sensor_entity = new MB_B9DRGX_SensorEntity();
		    	break;
	        case (byte)0x17 : // P9DS6C  Raider3
	            mb_sensor_entity = new MB_B9DR6_SensorEntity();
		    	break;	
	        case (byte)0x18 : // P9DS6C-2 Raider8
	            mb_sensor_entity = new MB_B9DR6_SensorEntity();
		    	break;	
	        case (byte)0x19 : // P9DSUDF/P9S6UDF  Raider12/6
	            mb_sensor_entity = new MB_B9DRG_SensorEntity();
		    	break;
	        case (byte)0x1a : // P9DS6TF/P9DR6TF  Raider11/5
	            mb_sensor_entity = new MB_B9DRG_SensorEntity();
		    	break;
	        case (byte)0x1b : /*P9ASS-F/P9AR7-F*/
	        case (byte)0x1d : /*X9ADA*/
	            mb_sensor_entity = new MB_B10DRI_SensorEntity();
		    	break;        
	        case (byte)0x1c : /*BH9QR7*/
	        	mb_sensor_entity = new MB_B9QR7_SensorEntity();
		    	break; 
	        case (byte)0x1e :  // duxbury
	       		// Only this code passes 1. Codes 0x1f and 0x20 pass 0 to the same class. The
	       		// checker compares class names only, so the argument is never checked: an entity
	       		// made for 0x1f still passes checkMBSensorType((byte)0x1e, entity).
	       		mb_sensor_entity = new MB_B10DRT_SensorEntity (1);
	       		break;
		case (byte)0x1f :  // keyarena
		case (byte)0x20 :  // norristown
            mb_sensor_entity = new MB_B10DRT_SensorEntity (0);
            break;
        case (byte)0x21 :  // X10DRT-HIBX
        case (byte)0x22 :  // X10DRT-HIBXS
	       	    // Codes 0x21 and 0x22 reuse the class already chosen for 0x1b and 0x1d.
	       	    mb_sensor_entity = new MB_B10DRI_SensorEntity();
                    break;
		case (byte)0x23 :  // IDS-WAC 
	       		// Code 0x23 passes 1, while 0x24 and 0x25 pass 0 to the same class. As with the
	       		// B10DRT entities, this argument does not affect checkMBSensorType.
	       		mb_sensor_entity = new MB_B10DRG_SensorEntity (1);
	       		break;
		case (byte)0x24 :
            mb_sensor_entity = new MB_B10DRG_SensorEntity (0);
            break;
		case (byte)0x25 :  // accrington
            mb_sensor_entity = new MB_B10DRG_SensorEntity (0);
            break;

	        default:
	            mb_sensor_entity = new MB_B7DBE_SensorEntity();
	    }

	    return mb_sensor_entity;
	}

	/**
	 * Returns false only when the code is listed and the entity's class name differs from the
	 * expected one. For every listed code, an entity fresh from createAbstractMBSensorEntity
	 * passes. A null entity throws NullPointerException from getClass() for a listed code, but
	 * returns true for an unlisted code, which never touches the entity.
	 */
	public static boolean checkMBSensorType(byte mb_sensor_type, AbstractMBSensorEntity mb_sensor_entity)
	{
		// Starts true so that the default branch, which changes nothing, accepts the entity.
		boolean ret = true;
	    switch (mb_sensor_type)
	    {
	        case (byte)0x00:
	        case (byte)0x02:
	        case (byte)0x03:
	        case (byte)0x04:
	        case (byte)0x06:
	            // The comparison uses the exact fully qualified name, so a subclass of the
	            // expected class fails, because getName() reports the subclass. Renaming or moving
	            // a class without changing these strings makes its codes reject every entity.
	            if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B7DBE_SensorEntity"))
	                ret = false;
	            break;
	        case (byte)0x01:
	            if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_BHQME_SensorEntity"))
	                ret = false;
	            break;
	        case (byte)0x05:
	            if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_BHDME_SensorEntity"))
	                ret = false;
	            break;
	        case (byte)0x07 : // G28 might
	            if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B7DCL_SensorEntity"))
	                ret = false;
	            break;
	        case (byte)0x08 : // G34 might
	        case (byte)0x09 : // G34 might X9
	        case (byte)0x0a : // G34 might
	        case (byte)0x0d : // B8DTE ..
		    // Codes 0x08, 0x09, 0x0a and 0x0d expect the same class, matching their shared branch
		    // in the factory.
		    if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B8DT6E_SensorEntity"))
		        	ret = false;
            break;

	       case (byte)0x0b : // G16 might single CPU
		   if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_BHQIE_SensorEntity"))
	              ret = false;
		   break;
	      case (byte)0x0c : // B8DTT
		    	if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B8DTT_SensorEntity"))
		    	ret = false;
			break;
	      case (byte)0x0e : // B8DT6 niagara PF1
		    	if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B8DT6_ACER_SensorEntity"))
		    	ret = false;
			break;
	      case (byte)0x0f: // B8DTT niagara VF1
	    		if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B8DTT_ACER_SensorEntity"))
	    			ret = false;
		    	break;
	      case (byte)0x10 : // B8DTG
	    		if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_BHDGT_SensorEntity"))
	    			ret = false;
		    	break;
	      case (byte)0x11 : // BH8QG6
	    		if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_BHQG6_SensorEntity"))
	    			ret = false;
		    	break;
	      case (byte)0x12 : // B8DTG
	    		if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B8DTG_SensorEntity"))
	    			ret = false;
	    	break;
	      case (byte)0x13 : // P9DR6
	    		if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B9DR6_SensorEntity"))
	    			ret = false;
	    	break;
	      case (byte)0x14 : // P9DSu/P9DRTu
	    		if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B9DRT_SensorEntity"))
                                ret = false;
	    	break;
	    	case (byte)0x15 : // P9DS6TF/P9DR6TF
	    		if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B9DRG_SensorEntity"))
                                ret = false;
	    	break;
	    	case (byte)0x16 : // P9DS6/P9DS6-1
            if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B9DRGX_SensorEntity"))
                ret = false;
	    	break;
	    	case (byte)0x17 : // P9DS6C	  Raider3
                if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B9DR6_SensorEntity"))
                        ret = false;
		break;
	    	case (byte)0x18 : // P9DS6C	  Raider8
                if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B9DR6_SensorEntity"))
                        ret = false;
		break;
	    	case (byte)0x19 : // P9DSUDF/P9S6UDF Raider12/6
	    	// These two codes are merged into one case here, although the factory lists them
	    	// separately. Both expect MB_B9DRG_SensorEntity.
	    	case (byte)0x1a : // P9DS6TF/P9DR6TF  Raider11/5
                if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B9DRG_SensorEntity"))
                        ret = false;
		break;
	    	case (byte)0x1b : /*P9ASS-F/P9AR7-F*/
		case (byte)0x1d : /*X9ADA*/
			if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B10DRI_SensorEntity"))
				ret = false;
	  		break;
	        case (byte)0x1c : /*BH9QR7*/
   			if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B9QR7_SensorEntity"))
                                ret = false;
			break;
	        case (byte)0x1e :  // duxbury
	        // Codes 0x1e, 0x1f and 0x20 are checked alike, even though the factory builds the
	        // class with 1 for 0x1e and with 0 for the other two.
	        case (byte)0x1f :  // keyarena
	        case (byte)0x20 :  // norristown
		        if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B10DRT_SensorEntity")) {
			        ret = false;
		        }
			break;

	        case (byte)0x21 :  // x10dri-hibx
	        case (byte)0x22 :  // x10dri-hibxs
		        if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B10DRI_SensorEntity")) {
			        ret = false;
		        }
	  		break;

	        case (byte)0x23 :  // IDS-WAC
	        case (byte)0x24 :
		case (byte)0x25 :  // accrington
		        // Codes 0x23 to 0x25 expect one class whatever constructor argument the entity was
		        // built with.
		        if (!mb_sensor_entity.getClass().getName().equals("com.velvera.ipmi.blade.MB_B10DRG_SensorEntity")) {
			        ret = false;
		        }
			break;

	        // Types not listed here return true whatever the entity.
	        default:
	            break;
	    }	    

	    // The result is true for unlisted codes and for matching entities, and false only after a
	    // listed case finds a different class name.
	    return ret;
	}
}
