/*
 * Runs one wrapped command once for each module index named in the command line. It drops the
 * first pre-parameter and reads the index expression, which is then at position 1. For each index
 * it writes the single index into position 1 and runs the same singleCommand object with the same
 * parameter list. MicroBlade chassis, recognised by their system GUID, use letter-prefixed labels
 * such as A3; other chassis use integers. Subclasses supply singleCommand and processStar. After
 * the loop, statusCode holds the status of the last run.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

import java.util.ArrayList;
import java.util.StringTokenizer;

public abstract class SuperBladeMultiCommand extends Command {

	Command singleCommand;
	int[] indexes;
	int type;
    String[] indexMicroBlade;


	/**
	 * Called for a "*" index; it must fill indexes, for example with helpGenIntArray.
	 */
	public abstract void processStar();

	public boolean preValidate() {
		return true;
	}
	
	private void processIndexes() {
		preParameters.remove(0);
		// After remove(0), get(1) returns the element that was originally third.
		String index = (String) preParameters.get(1);
		
		// make indexes: 0 = single, 1 = star, 2 = comma list
		int ret = MultiInteger.validateInteger(index);
		switch (ret) {
		case 0:
			indexes = new int[1];
			indexes[0] = Integer.parseInt(index);
			type = 0;
			break;
		case 1:
			processStar();
			type = 1;
			break;		
		case 2:
			indexes = MultiInteger.parseMultiInteger(index);
			type = 2;
			break;
		// Any other validation result leaves indexes as they were; execute then returns without
		// running anything when indexes is null or empty.
		default:
			
			break;
		}
	}

    private void processIndexMicroblade() {
        preParameters.remove(0);
        String index = (String) preParameters.get(1);
        int module_count = 14;
        
        // make indexes;
        if (index.contains("*")) {
            // A star expands to 28 labels, with A labels first and then B labels; for example, i =
            // 1 fills slot 0 with "A1" and slot 14 with "B1".
            indexMicroBlade = new String[module_count*2];
                for (int i = 1; i <= module_count; i++) {
                    indexMicroBlade[i - 1] = "A" + i;
                    indexMicroBlade[i + module_count - 1] = "B" + i;
                }
        } else if (index.contains(",")) {
            ArrayList<String> list = new ArrayList<String>();
            // StringTokenizer skips empty pieces, so "A1,,A2" gives two labels; each label is kept
            // exactly as typed.
            StringTokenizer tokenizer = new StringTokenizer(index, ",");
            while (tokenizer.hasMoreTokens()) {
                list.add(tokenizer.nextToken());
            }

            indexMicroBlade = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                indexMicroBlade[i] = list.get(i);
            }
        }
        else {
            indexMicroBlade = new String[1];
            indexMicroBlade[0] = (String) preParameters.get(1);
        }
    }
	
	/**
	 * Fills indexes with 1 to size; for example, size 3 gives {1, 2, 3}.
	 */
	public void helpGenIntArray(int size) {
		indexes = new int[size];
		for (int i = 0; i < size; i++) {
			indexes[i] = i + 1;
		}
	}

	@Override
	public void execute() {
        byte[] id = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (IPMIMessagingCommand.isMicroBladeCMMGUID(id) || IPMIMessagingCommand.isMicroBladeCMM64MBGUID(id) ||
            IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(id)) {
            //MicroBlade
            processIndexMicroblade();
            if (indexMicroBlade == null || indexMicroBlade.length == 0) {
                return;
            }

            // Pre-validation runs after the indexes are parsed, so a subclass can inspect them.
            if (preValidate() == false) {
                statusCode = 147;
                return;
            }

            try {
                for (int i = 0; i < indexMicroBlade.length; i++) {
                    // The same preParameters list is changed in place on each pass and handed to
                    // singleCommand again, so position 1 always holds only the current index.
                    preParameters.remove(1);
                    preParameters.add(1, indexMicroBlade[i] + "");

                    singleCommand.setConfig(config);
                    singleCommand.setPreParameters(preParameters);
                    singleCommand.setParameters(parameters);

                    if (indexMicroBlade.length != 1) {
                        // A header is printed only for a multi-index run, so single-module output
                        // looks the same as running the wrapped command directly.
                        MOut.getForCommand(this).printf("[%s]:\n", indexMicroBlade[i]);
                    }

                    singleCommand.execute();

                    statusCode = singleCommand.statusCode;
                }
            } catch (Exception e) {
                MOut.getForCommand(this).println(e.getMessage());
                statusCode = 148;
            }
            return;
        }

            // make indexes
            processIndexes();

            if (indexes == null || indexes.length == 0) {
                return ;
            }
            
            if (preValidate() == false) {
                statusCode = 147;
                return;
            }
            
            try {
                for (int i = 0; i < indexes.length; i++) {
                    preParameters.remove(1);
                    preParameters.add(1, indexes[i] + "");
                    
                    singleCommand.setConfig(config);
                    singleCommand.setPreParameters(preParameters);
                    singleCommand.setParameters(parameters);
                    
                    if (indexes.length != 1) {
                        // %2d pads the index to two characters; for example, 3 prints as "[ 3]:".
                        MOut.getForCommand(this).printf("[%2d]:\n", indexes[i]);
                    }
                    
                    singleCommand.execute();
                    
                    statusCode = singleCommand.statusCode;
                }
            } catch (Exception e) {
                MOut.getForCommand(this).println(e.getMessage());
                statusCode = 148;
            }
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
