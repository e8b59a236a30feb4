package com.velvera.ipmi.text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import jline.console.completer.Completer;

// Parses typed words into commands, prints command help and provides tab completion.
public class Parser implements Completer {
	
	public boolean shellMode = false;
	
	Argument argumentRoot = new Argument("Main available commands", "");
	
	ArrayList commandListTemp = new ArrayList();
	
	
	public void loadPlugInCommands() {
		PlugInJarClassLoader PlugInJarClassLoader = new PlugInJarClassLoader();
	
		ArrayList pluginArgumentList = PlugInJarClassLoader.load();
		for(int i=0; i<pluginArgumentList.size(); i++){
			CommandPlugIn plugIn = (CommandPlugIn) ( (Argument) pluginArgumentList.get(i) ).getCommand();
			// Shell mode keeps plug-ins that support shell mode, and only that mode prints the
			// load message. Otherwise plug-ins supporting CLI mode are kept.
			if( this.shellMode ){
				if( plugIn.isSupportShellMode() ) {
					argumentRoot.addNextArgument( (Argument) pluginArgumentList.get(i) );
					MOut.G( this ).println("PlugIn Command: \"" + plugIn.getName() + "\" Loaded.");
				}
			}
			else{
				if( plugIn.isSupportCLIMode() ){
					argumentRoot.addNextArgument( (Argument) pluginArgumentList.get(i) );
				}
			}
		}
	}
	
	public Command parse(Argument argumentNodeFather, String[] words) throws CommandIncompleteException{
		Argument argumentNode = argumentNodeFather;
		String[] parameters = null;
		int pos = 0;
		ArrayList preParameterList = new ArrayList();

		while( pos < words.length ) {
			preParameterList.add( words[pos]);

			for(int i=0; i<argumentNodeFather.getNextArguments().size(); i++){
				Argument argNode = (Argument) argumentNodeFather.getNextArguments().get(i);

				// A child with an empty value is a placeholder. It takes the typed word as its
				// value and must pass validate(); it is checked before any name match, so it
				// captures whatever word reaches it.
				if( argNode.getValue().length() == 0 ){
					argNode.setValue(words[pos] );
					if( !argNode.validate()  ){
						MOut.G( this ).println( argNode.getValue() +","+argNode.getName() + " format error ");
						return null;
					}
					argumentNode = argNode;
					break;
				} 

				if( findAlternate( words[pos], argNode ) || argNode.getValue().equalsIgnoreCase( words[pos] ) ){				
					argumentNode = argNode;
					break;
				}
			}
			// argumentNodeFather moves down one level per word, so still being equal to it means
			// no child matched this word.
			if( argumentNode.equals( argumentNodeFather ) ) {
				MOut.G( this ).println("Invalid command");
				return null;
			}

			// A leaf reached with words left over hands them all to the command. For example, with
			// four words and the leaf at pos 1, parameters gets the 2 words at index 2 and 3.
			if( argumentNode.getNextArguments().size() == 0 && words.length-1 > pos) {
				parameters = new String[ words.length - pos - 1 ];
				System.arraycopy( words, ++pos, parameters, 0, parameters.length );
				break;
			}
			argumentNodeFather = argumentNode;
			pos++;
		}
		/*
		 * print help 
		 */
		if( argumentNode.getNextArguments().size() !=0 && argumentNode.isNonRecursiveType() ){
			
			printPreParameter( preParameterList );
			
			/* 
			 * list available command for parser's argument 
			 */
			helpPrintAvailableCommand( argumentNode );
			throw new CommandIncompleteException();
		}

		Command command = argumentNode.getCommand();
		if( command != null ) {
			// Command objects stay attached to the tree, so parameters from an earlier parse are
			// cleared first. Without trailing words the command keeps no parameters.
			command.clearParameter();
			command.setPreParameters( preParameterList );
			if( parameters != null ){
				command.setParameters( parameters );
			}
		}
		else
			MOut.G( this ).println("Not yet implemented");

		return command;
	}


	/**
	 * Compares case-insensitively against every alternate name. An empty list gives false.
	 */
	private boolean findAlternate(String UserCommand,Argument argNode){

		boolean found = false;
		if(argNode.getAlternateValue().size() != 0){
			for(int i = 0; i< argNode.getAlternateValue().size(); i++){
				if( ( (String) argNode.getAlternateValue().get(i) ).equalsIgnoreCase(UserCommand) ){
					found = true;
				}
			}
		}
		return found;
	}
    
    public void printPreParameter( ArrayList preParameterList ){

		MOut.G( this ).print("Command:");
		for (int i=0; i<preParameterList.size(); i++ ) {
			MOut.G( this ).print( preParameterList.get(i)+" ");
		}
		MOut.G( this ).println("");
    }
    public void helpPrintAvailableCommand( Argument arg ) {

		if( arg.getNextArguments().size() != 0 ) {
			
			MOut.G( this ).println("Command(s): " );

			// Align Display
			int index = 25;
			// The name column is at least 25 wide. It widens to the longest visible name only when
			// the parent formats descriptions.
			for(int i=0; i<arg.getNextArguments().size() && arg.isFormatDescription() ; i++){
			    Argument with = (Argument) arg.getNextArguments().get(i);
			    if(with.getIsHidden()){
			    	continue;
			    }
			    index = Math.max(index, with.getName().length() );
			}
			for(int i=0; i<arg.getNextArguments().size(); i++){
				
			    Argument with = (Argument) arg.getNextArguments().get(i);
			    if(with.getIsHidden()){
			    	continue;
			    }
				String commandName = with.getName();
				String commandComment = with.getComment();
				Command command = with.getCommand();
				int nextArgCounter = with.getNextArguments().size() ;
				String sub = "";

				if( commandComment!= null && commandComment.contains("\r\n")){
					commandComment = commandComment.replaceAll("\r\n", " ");
				}
				if( with.isFormatDescription() && commandComment != null && commandComment.length() > 90){
					/*
					 * Command comment format
					 * no more then 90 characters in one line
					 */
					String[] strArray = (commandComment).split(" ");
					
					boolean first = true;
					
					StringBuffer buf = new StringBuffer();
				    for(String str : strArray) {
				    	
						// A line is printed before a word would push it past 90 characters. Each
						// word carries a trailing space, and only the first printed line shows the
						// name.
						if( (buf.length()+str.length() )>90 ){
							MOut.G( this ).printf("%-" + index + "s" +" \t %-20s \n", first?(commandName):"",  buf.toString() );
							buf.setLength(0);
							first = false;
						}
				    	buf.append(str ).append(" " );
				    }
					MOut.G( this ).printf("%-" + index + "s" +" \t %-20s \n", "" ,  buf.toString() );
					buf.setLength(0);
				}
				else{
				
					if( nextArgCounter >0 )
						sub = " ("+nextArgCounter+")" ;
					// " (!)" marks a leaf with no command, and "(n)" gives the number of child
					// arguments.
					MOut.G( this ).printf("%-" + index + "s" +" \t %-20s \n", commandName,  ((commandComment==null)?"":commandComment) + ( ( command == null && (with.nextArguments.size() == 0 )?" (!)":"" ))+ sub  );
				}
			}
			MOut.G( this ).println("");
		}
    }
    
    public void printAllCommandsHelp(Argument arg) {
		if( arg.getNextArguments().size() != 0 && arg.getName().length() != 0 )
			MOut.G( this ).println( "Command: " + previousCommandToString() + arg.getName() );
		helpPrintAvailableCommand( arg );

		ArrayList nextArguments = arg.getNextArguments();
		if(nextArguments == null )
			return ;
		// commandListTemp holds the path of names down to this node. previousCommandToString()
		// skips its first entry, the root.
		commandListTemp.add( arg.getName() );

		for(int i=0; i<nextArguments.size(); i++)
			printAllCommandsHelp( (Argument) nextArguments.get(i) );
		
		commandListTemp.remove( arg.getName() );
    }
    
    public String previousCommandToString() {
    	String ret = "";
    	for(int i=  1  ; i< commandListTemp.size(); i++ ){
    		ret += (String)commandListTemp.get(i)+" ";
    	}
    	return ret;
    }
    
    public void printAllCommandsHelpByKeyword(Argument arg, String keyword) {
		String titleComm = "Command: "+previousCommandToString() + arg.getName();
		if( arg.getNextArguments().size() != 0 ) {
			String commandString = "";
			boolean hit = false;
			for(int i=0; i<arg.getNextArguments().size(); i++){
			    Argument with = (Argument) arg.getNextArguments().get(i);				
				String commandName = with.getName()+with.getAlternateValueString();
				String commandComment = with.getComment();
				Command command = with.getCommand();
				if( commandName.toUpperCase().indexOf( keyword.toUpperCase() ) >=0 || (commandComment != null && commandComment.toUpperCase().indexOf(keyword.toUpperCase()) >=0)){					
					commandString += String.format("%-25s" +" \t %-20s %n", commandName,  ((commandComment==null)?"":commandComment) + ((command == null && (with.nextArguments.size() == 0 )?" (!)":"" )));
					hit = true;
				}					
			}
			if(hit == true){
				MOut.G( this ).println(titleComm);
				MOut.G( this ).println(commandString);
			}
			
		}

    	ArrayList nextArguments = arg.getNextArguments();
		if(nextArguments == null )
			return ;
		commandListTemp.add( arg.getName() );

		for(int i=0; i<nextArguments.size(); i++)
			printAllCommandsHelpByKeyword( (Argument) nextArguments.get(i), keyword );
		
		commandListTemp.remove( arg.getName() );	

    }
    
    public int complete(String buf, int pos, List candidates){
    	
		StringTokenizer t = new StringTokenizer( buf, " ");

		String[] parameters = null;
		// A trailing space adds an empty last word, so completion offers the next level. For
		// example, "a " gives {"a", ""}.
		if (buf.length()!=0 && buf.charAt(buf.length()-1) == ' ' ) {
			parameters = new String[ t.countTokens() +1 ];
			// No token has been read yet, so countTokens() is still the full count and indexes the
			// extra last slot.
			parameters[ t.countTokens() ] = "";
		}
		else {
			parameters = new String[ t.countTokens( ) ];
		}

		for(int i=0; t.hasMoreTokens(); i++) {
			parameters[i] = t.nextToken();
		}
		
		if( parameters.length == 0){
			populateArgument( this.argumentRoot, "", candidates );
			return 0;
		}
		
		// Candidates replace the text after the last space. That start index is what is returned
		// to the line reader.
		int spacePosition = buf.lastIndexOf(" ")+1;

		Argument arg = this.argumentRoot;
		Argument exArg = this.argumentRoot;
		for( int i=0; i< parameters.length; i++){
			for(int j =0; j<arg.getNextArguments().size(); j++){
				Argument argNode = (Argument) arg.getNextArguments().get(j);

				if( argNode.getValue().length() == 0 ){
					argNode.setValue(parameters[i] );
					if( !argNode.validate()  ){
						continue;
					}
				}else if( !findAlternate( parameters[i], argNode ) && !argNode.getValue().equalsIgnoreCase( parameters[i] ) ){
					continue;
				}		
				exArg = arg;
				arg = argNode;
				break;
			}
			// No child matched this word, so the children whose value or alternate starts with it
			// become candidates.
			if( arg.equals( exArg ) ){
				populateArgument( arg, parameters[i], candidates );
				return spacePosition;
			}
			else if( arg.getNextArguments().size() == 0 && i == parameters.length-2){
				populateSubCommand( arg, parameters[parameters.length-1], candidates  );
			}
			
			exArg = arg;
		}
		return pos;
	}
    
    public void populateSubCommand(Argument arg, String com, List candidates ){
		String[] subComList = arg.getCommand().getSubCommandsForTabCompletion();
		if( subComList == null )
			return;
	    for(int i=0; i<subComList.length ; i++) {
	    	String subCom = subComList[i];
	    	if( subCom.startsWith( com) || com.length()==0 ) {
	    		candidates.add(  subCom);
	    	}
    	} 	
    }

    public void populateArgument(Argument arg, String com, List candidates ){    
		
    	Iterator it = arg.getNextArguments().iterator();
	    while( it.hasNext() ) {
	    	Argument m = (Argument) it.next();
	    	// Prefix matching here is case-sensitive, while parse() accepts names in any case.
	    	if( m.getValue().startsWith( com) || com.length()==0 ) {
	    		candidates.add(  m.getValue() );
	    	}
	    	Iterator it_value = m.getAlternateValue().iterator();
	    	while( it_value.hasNext() ) {
	    		String valueStr = (String) it_value.next();
	    		if( valueStr.startsWith( com) || com.length()==0 ) {
		    		candidates.add(  valueStr );
		    	}
	    	}
    	} 	
    }
    
	public static void main(String[] args){
		Parser parser = new Parser();
		parser.printAllCommandsHelp( parser.argumentRoot  );
	}
}
