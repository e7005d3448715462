/*
 * Supplies the Play Games input mapping library with the game's keyboard layout. It defines eleven
 * actions in two groups: four movement keys (W, A, D, S) and seven special keys (J, K, L, I, O, U,
 * N). Each action's label is read by index from PermissionUtil.androidOnPCInputLangList. Its event
 * id is the matching InputEventIds ordinal, so label index i always goes with the constant whose
 * ordinal is i. onProvideInputMap reads list indexes 0 through 10, so the list needs at least
 * eleven entries by then.
 */
package com.solbenor.plugins;

import android.view.KeyEvent;

import com.google.android.libraries.play.games.inputmapping.InputMappingProvider;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import java.util.ArrayList;
import java.util.Arrays;

public class MyInputMapProvider implements InputMappingProvider {
	  /**
	   * The ordinals are the event ids the library reports, so reordering or inserting constants
	   * changes existing ids and breaks their pairing with label indexes; for example, UP is 0
	   * with label 0 and N is 10 with label 10.
	   */
	  public enum InputEventIds
	  {
	  	UP,
	  	
	  	LEFT,
	  	
	  	RIGHT,
	  	
	  	DOWN,
	  	
	  	J,
	  	
	  	K,
	  	
	  	L,
	  	
	  	I,
	  	
	  	O,
	  	
	  	U,
	  	
	  	N
	  }	
  @Override
  public InputMap onProvideInputMap() 
  {
	  // Each movement action binds exactly one key and no mouse controls. W, A, D and S map to UP,
	  // LEFT, RIGHT and DOWN, which read labels 0 through 3.
	  InputGroup movementGroup =
	          InputGroup.create(
	              /* name= */ "Basic Movement",
	              /* actions= */ Arrays.asList(
	            		  InputAction.create(
	            	              /* text= */ PermissionUtil.androidOnPCInputLangList.get(0),
	            	              /* eventId= */ InputEventIds.UP.ordinal(),
	            	              /* controls= */ InputControls.create(
	            	                  /* keyControls= */ Arrays.asList(
                                              /* inputKeyCodes= */ KeyEvent.KEYCODE_W),
	            	                  /* mouseControls= */ new ArrayList<>())),
	            		  InputAction.create(
	            	              /* text= */ PermissionUtil.androidOnPCInputLangList.get(1),
	            	              /* eventId= */ InputEventIds.LEFT.ordinal(),
	            	              /* controls= */ InputControls.create(
	            	                  /* keyControls= */ Arrays.asList(
                                              /* inputKeyCodes= */ KeyEvent.KEYCODE_A),
	            	                  /* mouseControls= */ new ArrayList<>())),
	            		  InputAction.create(
	            	              /* text= */ PermissionUtil.androidOnPCInputLangList.get(2),
	            	              /* eventId= */ InputEventIds.RIGHT.ordinal(),
	            	              /* controls= */ InputControls.create(
	            	                  /* keyControls= */ Arrays.asList(
                                              /* inputKeyCodes= */ KeyEvent.KEYCODE_D),
	            	                  /* mouseControls= */ new ArrayList<>())), 
	            		  InputAction.create(
	            	              /* text= */ PermissionUtil.androidOnPCInputLangList.get(3),
	            	              /* eventId= */ InputEventIds.DOWN.ordinal(),
	            	              /* controls= */ InputControls.create(
	            	                  /* keyControls= */ Arrays.asList(
                                              /* inputKeyCodes= */ KeyEvent.KEYCODE_S),
	            	                  /* mouseControls= */ new ArrayList<>())) 
	                  ));
      
	  // The special actions are built one by one and grouped below; J has ordinal 4, so it takes
	  // label 4.
	  InputAction action5 =
              InputAction.create(
            		  /* text= */ PermissionUtil.androidOnPCInputLangList.get(4),
                  /* eventId= */ InputEventIds.J.ordinal(),
                  /* controls= */ InputControls.create(
                      /* keyControls= */ Arrays.asList(
                              /* inputKeyCodes= */ KeyEvent.KEYCODE_J),
                      /* mouseControls= */ new ArrayList<>()));
	  
	  InputAction action6 =
              InputAction.create(
            	  /* text= */ PermissionUtil.androidOnPCInputLangList.get(5),
                  /* eventId= */ InputEventIds.K.ordinal(),
                  /* controls= */ InputControls.create(
                      /* keyControls= */ Arrays.asList(
                              /* inputKeyCodes= */ KeyEvent.KEYCODE_K),
                      /* mouseControls= */ new ArrayList<>()));
	  
	  InputAction action7 =
              InputAction.create(
                      /* text= */ PermissionUtil.androidOnPCInputLangList.get(6),
                  /* eventId= */ InputEventIds.L.ordinal(),
                  /* controls= */ InputControls.create(
                      /* keyControls= */ Arrays.asList(
                              /* inputKeyCodes= */ KeyEvent.KEYCODE_L),
                      /* mouseControls= */ new ArrayList<>()));
	  
	  InputAction action8 =
              InputAction.create(
            		  /* text= */ PermissionUtil.androidOnPCInputLangList.get(7),
                  /* eventId= */ InputEventIds.I.ordinal(),
                  /* controls= */ InputControls.create(
                      /* keyControls= */ Arrays.asList(
                              /* inputKeyCodes= */ KeyEvent.KEYCODE_I),
                      /* mouseControls= */ new ArrayList<>()));
	  
	  InputAction action9 =
              InputAction.create(
            		  /* text= */ PermissionUtil.androidOnPCInputLangList.get(8),
                  /* eventId= */ InputEventIds.O.ordinal(),
                  /* controls= */ InputControls.create(
                      /* keyControls= */ Arrays.asList(
                              /* inputKeyCodes= */ KeyEvent.KEYCODE_O),
                      /* mouseControls= */ new ArrayList<>()));
	  
	  InputAction action10 =
              InputAction.create(
            		  /* text= */ PermissionUtil.androidOnPCInputLangList.get(9),
                  /* eventId= */ InputEventIds.U.ordinal(),
                  /* controls= */ InputControls.create(
                      /* keyControls= */ Arrays.asList(
                              /* inputKeyCodes= */ KeyEvent.KEYCODE_U),
                      /* mouseControls= */ new ArrayList<>()));
	  
	  // N is the last constant, with ordinal 10, so it reads the list's eleventh entry.
	  InputAction action11 =
              InputAction.create(
            		  /* text= */ PermissionUtil.androidOnPCInputLangList.get(10),
                  /* eventId= */ InputEventIds.N.ordinal(),
                  /* controls= */ InputControls.create(
                      /* keyControls= */ Arrays.asList(
                              /* inputKeyCodes= */ KeyEvent.KEYCODE_N),
                      /* mouseControls= */ new ArrayList<>()));
	  
	  // Collects the seven single-key actions in J, K, L, I, O, U, N order, matching ordinals 4
	  // through 10.
	  InputGroup specialActionGroup =
	          InputGroup.create(
	        		  /* name= */ "Special Option",
	              /* actions= */ Arrays.asList(
	            		  action5, action6, action7, action8, action9, action10, action11));
	  
	  // A new map is built on every call, so changed entries in the label list appear the next
	  // time onProvideInputMap runs; both boolean settings are passed as true.
	  InputMap inputmap = InputMap.create(Arrays.asList(movementGroup, specialActionGroup),MouseSettings.create(true, true));
	  
	  
      return inputmap;
	  
  }
}
