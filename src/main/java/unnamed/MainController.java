/*
 * Drives every screen of a calorie and exercise diary on a MIDP phone. One CommandListener gets
 * each command, finds the source screen by comparing it with the menus and forms held in fields,
 * and then either builds the next Form or List or writes the entry into the day record and saves
 * it. Shared fields carry state between callbacks: menuMode separates logging from catalog
 * editing, screenState says which job the reused currentForm holds, and editTarget names the
 * active log or the screen to return to. Numbers move as fixed-point integers: sanitizeAmount
 * turns text into thousandths, most stored values are those divided by ten (hundredths), and
 * formatHundredths or formatThousandths print them back.
 */
package unnamed;

import com.wirefile.Application;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Every screen is kept in a field so later callbacks can tell screens apart by equals, which for
 * these objects compares identity. screenState and savedScreen are static, so a second instance
 * would share them.
 */
public final class MainController implements CommandListener
{

  /**
   * The main menu is shown before the stores exist; statusText is set before updateItems so the
   * menu has text to draw. DayData is built on the food store, so both stores must exist first.
   * buildMenus must run before any screen method, because it creates alert, currentForm,
   * reportForm and the shared text fields. startupChoice picks the screen that restoreScreen shows
   * later: 2 gives the resume form, 1 marks a first run and gives the intro, and any other value
   * gives the main menu.
   */
  public MainController(Application midlet)
  {
    Displayable displayable = null;
    display = Display.getDisplay(midlet);
    this.midlet = midlet;
    screenState = 0;
    mainMenu = new MainMenu(this);
    statusText = "The Download Dietician";
    mainMenu.updateItems();
    display.setCurrent(mainMenu);
    sportsCatalog = new ExerciseStore(this);
    foodCatalog = new FoodStore(this);
    diary = new DayData(foodCatalog);
    sportsCatalog.start();
    foodCatalog.start();
    buildMenus();

    switch(diary.startupChoice()){
      // On this path buildLimitsForm is not called, so limitsForm stays null until the personal
      // file menu builds one.
      case 2: displayable = buildResumeForm(); 
        startScreen = displayable;
      break;

      // firstRun must be set before buildIntroForm, which adds OK instead of Back only when it is
      // true.
      case 1: firstRun = true; 
        buildIntroForm();
        startScreen = introForm;
        buildLimitsForm();
      break;

      default:  buildLimitsForm();
        startScreen = mainMenu;
      break;
    }

  }

  /**
   * Reuses currentForm under screenState 11. In commandAction that state saves everything and ends
   * the MIDlet on any command from this form, OK and Back alike.
   */
  private Displayable buildResumeForm()
  {
    screenState = 11;
    currentForm = null;
    currentForm = new Form((diary.introTitle));
    currentForm.addCommand(okCommand);
    currentForm.addCommand(backCommand);
    currentForm.setCommandListener(this);
    currentForm.append((diary.introText));
    return currentForm;
  }

  /**
   * Dispatches first on the source screen and then on the command. The screen tests form one
   * if-else chain, so a screen is handled only by the first branch it equals; jobs that share
   * currentForm are told apart by screenState. After the chain, an exit command from any screen,
   * not only the main menu, shows the saving status and starts a SaveTask.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    // Asks for a garbage collection before a handler builds new screens; the System.gc calls in
    // this method only request a collection.
    System.gc();
    if(displayable.equals(mainMenu))
    {
      if(command == selectCommand)
      {
        handleMainSelection();
        System.gc();
      }
    } else
    if(displayable.equals(foodMenu))
    {
      // List.SELECT_COMMAND arrives when an item of an implicit List is activated directly, and
      // selectCommand arrives from the soft key; both are handled the same way.
      if(command == List.SELECT_COMMAND || command == selectCommand)
      {
        int i = ((List)displayable).getSelectedIndex();
        // The raw list position goes to showFoodList, which allows for the extra first item that
        // the list has in logging mode.
        showFoodList(i);
      } else
      if(command == exitCommand || command == backCommand)
      {
        // menuMode 2 means the list was opened for logging from the main menu, and 1 means it was
        // opened from Tools for editing. With menuMode 0 neither test matches and the screen
        // stays.
        if(menuMode == 2)
          display.setCurrent(mainMenu);
        if(menuMode == 1)
          display.setCurrent(toolsMenu);
      }
    } else
    if(displayable.equals(consumeMenu))
    {
      if(command == List.SELECT_COMMAND || command == selectCommand)
      {
        // itemIndex and categoryIndex together address foodCatalog.foodNames and foodValues;
        // categoryIndex was already set by showFoodList.
        itemIndex = ((List)displayable).getSelectedIndex();
        if(menuMode == 2)
        {
          // 100 is one portion in hundredths, so the amount field starts at "1".
          showConsumeForm(100);
        } else
        if(menuMode == 1)
        {
          // Edit form for the chosen food; screenState 4 sends its OK to foodCatalog.editFood.
          screenState = 4;
          currentForm = null;
          currentForm = new Form("Editar");
          currentForm.addCommand(okCommand);
          currentForm.addCommand(backCommand);
          currentForm.setCommandListener(this);
          nameField = null;
          nameField = new TextField("Nombre:", foodCatalog.foodNames[categoryIndex][itemIndex], 26, TextField.ANY);
          currentForm.append(nameField);
          valueField = null;
          String s;
          // A stored value of -1 marks a trace amount and is shown as "-"; the save path turns
          // that "-" back into -1.
          if(foodCatalog.foodValues[categoryIndex][itemIndex] == -1)
            s = "-";
          else
            s = formatThousandths(foodCatalog.foodValues[categoryIndex][itemIndex]);
          // TextField.ANY lets a decimal point be typed; sanitizeAmount later accepts up to three
          // decimal places.
          valueField = new TextField("Calor\355as (kcal):", s, 10, TextField.ANY);
          currentForm.append(valueField);
          display.setCurrent(currentForm);
        }
      } else
      if(command == exitCommand || command == backCommand)
      {
        // Back returns to the category list through showConsumeMenu, which restores the first item
        // and title for the current mode.
        showConsumeMenu();
        System.gc();
      }
    } else
    if(displayable.equals(exerciseMenu))
    {
      if(command == List.SELECT_COMMAND || command == selectCommand)
      {
        if(menuMode == 2)
        {
          // In logging mode position 0 is the manual-entry item, so it opens the three-field form
          // instead of a duration form.
          if(((List)displayable).getSelectedIndex() == 0)
          {
            showExercisePrompt();
          } else
          {
            // In logging mode the list holds every name, including entry 0, so the list position
            // is the index into exerciseNames.
            activityIndex = ((List)displayable).getSelectedIndex();
            screenState = 1;
            currentForm = null;
            currentForm = new Form("Duraci\363n");
            currentForm.addCommand(okCommand);
            currentForm.addCommand(backCommand);
            currentForm.setCommandListener(this);
            valueField = null;
            // The NUMERIC field accepts only whole minutes; its default text is
            // formatHundredths(100), which is "1".
            valueField = new TextField("Minutos:", formatHundredths(100), 4, TextField.NUMERIC);
            currentForm.append(valueField);
            currentForm.append(sportsCatalog.exerciseNames[((List)displayable).getSelectedIndex()] + "\n");
            // exerciseCalories holds thousandths, so a rate of 1500 is printed as 1.500.
            currentForm.append("Calor\355as Quemadas (kcal/Kg): " + formatThousandths(sportsCatalog.exerciseCalories[((List)displayable).getSelectedIndex()]) + "\n");
            display.setCurrent(currentForm);
          }
        } else
        if(menuMode == 1)
        {
          screenState = 3;
          currentForm = null;
          currentForm = new Form("Editar");
          currentForm.addCommand(okCommand);
          currentForm.addCommand(backCommand);
          currentForm.setCommandListener(this);
          nameField = null;
          // In edit mode showExerciseList removes entry 0, so one is added to map the list
          // position back onto exerciseNames.
          activityIndex = ((List)displayable).getSelectedIndex() + 1;
          nameField = new TextField("Nombre:", sportsCatalog.exerciseNames[activityIndex], 29, TextField.ANY);
          currentForm.append(nameField);
          valueField = null;
          valueField = new TextField("Calor\355as Quemadas (kcal/Kg):", formatThousandths(sportsCatalog.exerciseCalories[activityIndex]), 5, TextField.ANY);
          currentForm.append(valueField);
          display.setCurrent(currentForm);
        }
        System.gc();
      } else
      if(command == exitCommand || command == backCommand)
      {
        // Back always leaves the exercise list: to the main menu when logging, otherwise to Tools.
        if(menuMode == 2)
          display.setCurrent(mainMenu);
        else
          display.setCurrent(toolsMenu);
        System.gc();
      }
    } else
    if(displayable.equals(limitsForm))
    {
      // Before conversion, the raw strings are checked for a leading '-'. Any other bad entry
      // makes sanitizeAmount return "-", and parseInt rejects that with the NumberFormatException
      // handled below.
      if(command == okCommand)
      {
        System.gc();
        if(!minField.getString().startsWith("-") && !maxField.getString().startsWith("-") && !idealField.getString().startsWith("-"))
        {
          int j = 0;
          int k = 0;
          int i1 = 0;
          boolean flag1 = true;
          try
          {
            // Each field comes back in thousandths, so a typed "2000" becomes 2000000.
            j = Integer.parseInt(sanitizeAmount(minField.getString()));
            k = Integer.parseInt(sanitizeAmount(maxField.getString()));
            i1 = Integer.parseInt(sanitizeAmount(idealField.getString()));
            // Choice index 0 is "ON", so the alert flag is true only when that item is picked.
            flag1 = alertChoice.getSelectedIndex() == 0;
            // A minimum above the maximum is rejected before anything is written; the ideal value
            // is not compared with either bound.
            if(j > k)
            {
              minAboveMax = true;
              alert.setString("Min es mayor que Max");
            } else
            {
              minAboveMax = false;
            }
            // The new limits are also copied big-endian into the record buffer
            if(!minAboveMax) switch(limitType)
            {
              // limitType was set when the form was opened: 2 for calories, 20 for burned
              // calories, 21 for exercise minutes, 22 for distance. Each limit is stored as the
              // thousandths value divided by ten, so 2000000 becomes 200000, which the form later
              // shows as 200000 / 100 = 2000.
              case 2: 
                diary.setMaxCalories(k / 10);
                diary.setMinCalories(j / 10);
                diary.setIdealCalories(i1 / 10);
                diary.setCalorieAlert(flag1);
                break;

              // Each int takes four bytes, high byte first, followed by one byte for the alert
              // flag, so the burned-calorie block fills storage[130..142].
              case 20: 
                diary.maxBurned = k / 10;
                // Example: maxBurned 50000 is 0x0000C350, stored as the bytes 0x00, 0x00, 0xC3,
                // 0x50.
                diary.storage[130] = (byte)((diary.maxBurned & 0xff000000) >> 24);
                diary.storage[131] = (byte)((diary.maxBurned & 0xff0000) >> 16);
                diary.storage[132] = (byte)((diary.maxBurned & 0xff00) >> 8);
                diary.storage[133] = (byte)(diary.maxBurned & 0xff);
                diary.minBurned = j / 10;
                diary.storage[134] = (byte)((diary.minBurned & 0xff000000) >> 24);
                diary.storage[135] = (byte)((diary.minBurned & 0xff0000) >> 16);
                diary.storage[136] = (byte)((diary.minBurned & 0xff00) >> 8);
                diary.storage[137] = (byte)(diary.minBurned & 0xff);
                diary.idealBurned = i1 / 10;
                diary.storage[138] = (byte)((diary.idealBurned & 0xff000000) >> 24);
                diary.storage[139] = (byte)((diary.idealBurned & 0xff0000) >> 16);
                diary.storage[140] = (byte)((diary.idealBurned & 0xff00) >> 8);
                diary.storage[141] = (byte)(diary.idealBurned & 0xff);
                diary.burnAlert = flag1;
                diary.storage[142] = (byte)(diary.burnAlert ? 1 : 0);
                break;

              // Minutes use the next 13 bytes, storage[143..155], in the same layout.
              case 21: 
                diary.maxMinutes = k / 10;
                diary.storage[143] = (byte)((diary.maxMinutes & 0xff000000) >> 24);
                diary.storage[144] = (byte)((diary.maxMinutes & 0xff0000) >> 16);
                diary.storage[145] = (byte)((diary.maxMinutes & 0xff00) >> 8);
                diary.storage[146] = (byte)(diary.maxMinutes & 0xff);
                diary.minMinutes = j / 10;
                diary.storage[147] = (byte)((diary.minMinutes & 0xff000000) >> 24);
                diary.storage[148] = (byte)((diary.minMinutes & 0xff0000) >> 16);
                diary.storage[149] = (byte)((diary.minMinutes & 0xff00) >> 8);
                diary.storage[150] = (byte)(diary.minMinutes & 0xff);
                diary.idealMinutes = i1 / 10;
                diary.storage[151] = (byte)((diary.idealMinutes & 0xff000000) >> 24);
                diary.storage[152] = (byte)((diary.idealMinutes & 0xff0000) >> 16);
                diary.storage[153] = (byte)((diary.idealMinutes & 0xff00) >> 8);
                diary.storage[154] = (byte)(diary.idealMinutes & 0xff);
                diary.minsAlert = flag1;
                diary.storage[155] = (byte)(diary.minsAlert ? 1 : 0);
                break;

              // Distance uses storage[156..168], in the same layout.
              case 22: 
                diary.maxDistance = k / 10;
                diary.storage[156] = (byte)((diary.maxDistance & 0xff000000) >> 24);
                diary.storage[157] = (byte)((diary.maxDistance & 0xff0000) >> 16);
                diary.storage[158] = (byte)((diary.maxDistance & 0xff00) >> 8);
                diary.storage[159] = (byte)(diary.maxDistance & 0xff);
                diary.minDistance = j / 10;
                diary.storage[160] = (byte)((diary.minDistance & 0xff000000) >> 24);
                diary.storage[161] = (byte)((diary.minDistance & 0xff0000) >> 16);
                diary.storage[162] = (byte)((diary.minDistance & 0xff00) >> 8);
                diary.storage[163] = (byte)(diary.minDistance & 0xff);
                diary.idealDistance = i1 / 10;
                diary.storage[164] = (byte)((diary.idealDistance & 0xff000000) >> 24);
                diary.storage[165] = (byte)((diary.idealDistance & 0xff0000) >> 16);
                diary.storage[166] = (byte)((diary.idealDistance & 0xff00) >> 8);
                diary.storage[167] = (byte)(diary.idealDistance & 0xff);
                diary.distAlert = flag1;
                diary.storage[168] = (byte)(diary.distAlert ? 1 : 0);
                break;
            }
            // The alert leads back to limitsForm so the values can be corrected; nothing was
            // stored.
            if(minAboveMax)
            {
              alert.setType(AlertType.INFO);
              alert.setTitle("Dato Inv\341lido");
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, limitsForm);
              System.gc();
            } else
            {
              // On success the alert leads to the personal file menu, and diary.save persists the
              // record.
              alert.setType(AlertType.INFO);
              alert.setTitle("Guardar");
              alert.setString("Valores Guardados");
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, personalFileMenu);
              diary.save();
              System.gc();
            }
          }
          catch(NumberFormatException _ex)
          {
            // Reached when parseInt is given the "-" that sanitizeAmount returns for input it
            // rejects.
            alert.setTitle("Dato Inv\341lido");
            alert.setString("Introduce Dato V\341lido");
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, limitsForm);
          }
        } else
        {
          // NUMERIC fields still accept a leading minus sign, and this branch turns such entries
          // away, leaving every limit unchanged.
          alert.setTitle("Dato Inv\341lido");
          alert.setString("Introduce L\355mites Correctos");
          alert.setType(AlertType.ERROR);
          alert.setTimeout(Alert.FOREVER);
          display.setCurrent(alert, limitsForm);
          System.gc();
        }
      } else
      if(command == backCommand)
        display.setCurrent(personalFileMenu);
      System.gc();
    } else
    if(displayable.equals(weightForm))
    {
      System.gc();
      if(command == okCommand)
      {
        // weightMode -2 is the only value the personal file menu sets; with any other value OK
        // does nothing.
        if(weightMode == -2)
        {
          int i = kgField.getString().length();
          int k = gramsField.getString().length();
          int l = idealKgField.getString().length();
          int i1 = idealGramsField.getString().length();
          if(!kgField.getString().startsWith("-") && !gramsField.getString().startsWith("-") && !idealKgField.getString().startsWith("-") && !idealGramsField.getString().startsWith("-"))
          {
            int j1 = 0;
            int k1 = 0;
            int l1 = 0;
            int i2 = 0;
            int k2 = 0;
            int i3 = 0;
            // An empty field counts as zero, and the println calls only write to the console.
            // Filled fields are parsed directly, without sanitizeAmount, because these fields are
            // NUMERIC and were checked for a leading minus.
            if(i == 0)
            {
              System.out.println("newWeight1 = 0");
            } else
            {
              j1 = Integer.parseInt(kgField.getString());
            }
            if(k == 0)
            {
              System.out.println("newWeight2 = 0");
            } else
            {
              k1 = Integer.parseInt(gramsField.getString());
            }
            if(l == 0)
            {
              System.out.println("newWeight3 = 0");
            } else
            {
              l1 = Integer.parseInt(idealKgField.getString());
            }
            if(i1 == 0)
            {
              System.out.println("newWeight4 = 0");
            } else
            {
              i2 = Integer.parseInt(idealGramsField.getString());
            }
            // readKgSlot with kgSlot, and readGramSlot with gramSlot, control only these separate
            // kg and gram setters; the combined gram totals below are written whatever these
            // checks return.
            if(diary.readKgSlot() == 0 && diary.kgSlot == 0)
            {
              diary.setKg((byte)j1);
              diary.setGrams((short)k1);
            }
            if(diary.readGramSlot() == 0 && diary.gramSlot == 0)
            {
              diary.setIdealKg((byte)l1);
              diary.setIdealGrams((short)i2);
            }
            // Weights are kept in grams
            k2 = j1 * 1000 + k1;
            // Example: 72 kg and 500 g give 72 * 1000 + 500 = 72500.
            i3 = l1 * 1000 + i2;
            // setWeight runs only while weightSet is 0. Today's slot, the last element of weights,
            // is overwritten on every save, and the ideal weight is always updated.
            if(diary.weightSet == 0)
              diary.setWeight(k2);
            diary.setIdealWeight(i3);
            diary.weights[diary.weights.length - 1] = k2;
            alert.setType(AlertType.INFO);
            alert.setTitle("Guardar");
            alert.setString("Peso Guardado");
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, personalFileMenu);
            diary.save();
            System.gc();
          } else
          {
            alert.setTitle("Dato Inv\341lido");
            alert.setString("Introduce Dato V\341lido");
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, weightForm);
            System.gc();
          }
        }
      } else
      if(command == backCommand)
        display.setCurrent(personalFileMenu);
    } else
    if(displayable.equals(reportForm) || displayable.equals(alert))
    {
      System.gc();
      // editTarget says where the shared report form or alert leads: 11 is the clear-totals
      // confirmation, 1 the totals screen, 10 Tools, 9 summaryMenu, 2 the archive list. Most cases
      // reset it to 1, so a later report with no target falls back to the main menu.
      switch(editTarget)
      {
        // Only OK clears today's totals through diary.clearTotals and confirms with an alert that
        // returns to Tools; any other command returns to Tools with nothing cleared.
        case 11: // '\013'
          editTarget = 1;
          if(command == okCommand)
          {
            diary.clearTotals();
            alert.setTitle("Limpiar Totales");
            alert.setString("Totales Actuales a Cero");
            alert.setType(AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, toolsMenu);
          } else
          {
            display.setCurrent(toolsMenu);
          }
          break;

        case 1: // '\001'
          display.setCurrent(mainMenu);
          break;

        case 10: // '\n'
          editTarget = 1;
          display.setCurrent(toolsMenu);
          break;

        case 9: // '\t'
          editTarget = 1;
          display.setCurrent(summaryMenu);
          break;

        case 2: // '\002'
          editTarget = 1;
          display.setCurrent(archiveMenu);
          break;

        default:
          display.setCurrent(mainMenu);
          break;
      }
    } else
    if(displayable.equals(chartCanvas))
      display.setCurrent(chartMenu);
    else
    if(displayable.equals(currentForm))
    {
      System.gc();
      // Each builder sets screenState together with currentForm, so the value here names the job
      // the form was built for.
      switch(screenState)
      {
        // Duration entry for the exercise at activityIndex.
        case 1: // '\001'
          if(command == okCommand)
          {
            // Minutes come back in thousandths; "30" becomes 30000.
            String s = sanitizeAmount(valueField.getString());
            int i = s.length();
            if(i > 0)
            {
              if(s.charAt(0) != '-')
              {
                int i2 = Integer.parseInt(s);
                alert.setTitle("Deporte");
                int j2 = sportsCatalog.exerciseCalories[activityIndex];
                int l2 = 0;
                // Without a stored weight, 75 kg is assumed
                if(diary.weights[6] == 0)
                  l2 = j2 * 75000;
                else
                  l2 = j2 * diary.weights[6];
                int j3 = 0;
                int l3 = 0;
                int l4 = 0;
                int j5 = 0;
                // The rate is in thousandths of kcal per kg and the weight is in grams, so j3 is
                // thousandths of kcal for the user's weight. l3 keeps whole minutes and drops any
                // fraction. Example: rate 100 and weight 75000 g give l2 = 7500000 and j3 = 7500;
                // 30 minutes give l3 = 30 and l4 = 225000, shown as 225 kcal and stored as 22500
                // hundredths.
                j3 = l2 / 1000;
                l3 = i2 / 1000;
                l4 = j3 * l3;
                System.gc();
                diary.setBurned(l4 / 10);
                // Minutes are stored in hundredths, so 30 minutes add 3000.
                j5 = l3 * 100;
                diary.addMinutes(j5);
                StringBuffer stringbuffer = new StringBuffer(512);
                // The last element of each log is today's total; it is compared with the daily
                // maximum only while that alert is switched on.
                if(diary.burnAlert && diary.maxBurned < diary.burnedLog[diary.burnedLog.length - 1])
                  stringbuffer.append("Excedido Max Diario de Cals Quemadas.");
                if(diary.minsAlert && diary.maxMinutes < diary.minutesLog[diary.minutesLog.length - 1])
                  stringbuffer.append("\nExcedido Max Diario Deporte Mins. ");
                stringbuffer.append("\nCals Quemadas (kcal): ").append(formatThousandths(l4));
                alert.setString(stringbuffer.toString());
                alert.setType(AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, exerciseMenu);
                diary.save();
              } else
              {
                alert.setTitle("Dato Inv\341lido");
                alert.setString("Introduce Dato V\341lido");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, currentForm);
              }
            } else
            {
              alert.setTitle("Dato Inv\341lido");
              alert.setString("Introduce Dato V\341lido");
              alert.setType(AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, currentForm);
            }
          } else
          if(command == exitCommand || command == backCommand)
          {
            menuMode = 2;
            showExerciseList();
          }
          System.gc();
          break;

        // Portion count for the food at categoryIndex and itemIndex.
        case 2: // '\002'
          if(command == okCommand)
          {
            String s1 = sanitizeAmount(valueField.getString());
            int i1 = s1.length();
            if(i1 > 0)
            {
              if(s1.charAt(0) != '-')
              {
                int k2 = 0;
                try
                {
                  // Portions become hundredths: "2" gives 2000 thousandths and then 200.
                  k2 = (Integer.parseInt(s1)) / 10;
                  System.gc();
                  StringBuffer stringbuffer1 = new StringBuffer(100);
                  // consumeFood records the portions and returns a message. A message longer than
                  // 11 characters is shown as a maximum-limit alert instead of the usual summary.
                  stringbuffer1.append(diary.consumeFood(categoryIndex, itemIndex, k2));
                  System.gc();
                  if(stringbuffer1.length() > 11)
                  {
                    alert.setTitle("L\355mite M\341ximo");
                    alert.setString(stringbuffer1.toString());
                    alert.setType(AlertType.INFO);
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert, consumeMenu);
                  } else
                  {
                    alert.setTitle("Consumo");
                    String s3 = null;
                    if(foodCatalog.foodValues[categoryIndex][itemIndex] == -1)
                      s3 = "Rastro";
                    else
                      s3 = formatThousandths((foodCatalog.foodValues[categoryIndex][itemIndex] * k2) / 100);
                    StringBuffer stringbuffer2 = new StringBuffer(512);
                    // calorieLog holds thousandths and maxCalories hundredths, so the total is
                    // divided by ten before the comparison.
                    if(diary.calAlert && diary.calorieLog[diary.calorieLog.length - 1] / 10 > diary.maxCalories)
                      stringbuffer2.append("Excedido Max L\355mite Cals.\n");
                    stringbuffer2.append("Consumido:\nCals: ").append(s3);
                    alert.setString(stringbuffer2.toString());
                    alert.setType(AlertType.INFO);
                    alert.setTimeout(Alert.FOREVER);
                    display.setCurrent(alert, consumeMenu);
                  }
                }
                catch(NumberFormatException _ex)
                {
                  alert.setTitle("Dato Inv\341lido");
                  alert.setString("Introduce Dato V\341lido");
                  alert.setType(AlertType.ERROR);
                  alert.setTimeout(Alert.FOREVER);
                  display.setCurrent(alert, currentForm);
                }
              } else
              {
                alert.setTitle("Dato Inv\341lido");
                alert.setString("Introduce Dato V\341lido");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, currentForm);
              }
            } else
            {
              alert.setTitle("Dato Inv\341lido");
              alert.setString("Introduce Dato V\341lido");
              alert.setType(AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, currentForm);
            }
          } else
          if(command == exitCommand || command == backCommand)
            display.setCurrent(consumeMenu);
          break;

        // Both the name and the value must be non-empty. The value reaches saveExercise in
        // thousandths. If the save fails, the store's own errorTitle and errorMessage are shown.
        case 3: // '\003'
          if(command == okCommand)
          {
            String s2 = nameField.getString();
            int nameLength = s2.length();
            s2 = sanitizeAmount(valueField.getString());
            int k1 = s2.length();
            if(nameLength > 0 && k1 > 0)
            {
              if(s2.charAt(0) != '-')
                if(sportsCatalog.saveExercise(activityIndex, nameField.getString(), Integer.parseInt(s2)))
                {
                  alert.setType(AlertType.INFO);
                  alert.setTitle("Guardar");
                  alert.setString("Deporte Guardado");
                  alert.setTimeout(Alert.FOREVER);
                  display.setCurrent(alert, toolsMenu);
                  diary.save();
                  System.gc();
                } else
                {
                  alert.setTitle(sportsCatalog.errorTitle);
                  alert.setString(sportsCatalog.errorMessage);
                  alert.setType(AlertType.ERROR);
                  alert.setTimeout(Alert.FOREVER);
                  display.setCurrent(alert, toolsMenu);
                }
              else
              {
                alert.setTitle("Dato Inv\341lido");
                alert.setString("Introduce Dato V\341lido");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, currentForm);
              }
            } else
            {
              alert.setTitle("Dato Inv\341lido");
              alert.setString("Introduce Dato V\341lido");
              alert.setType(AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, currentForm);
            }
          } else
          {
            // Any command other than OK returns to the exercise list without saving.
            display.setCurrent(exerciseMenu);
          }
          break;

        // A value starting with '-', whether a typed "-" or the "-" that sanitizeAmount returns
        // for unusable text, is saved as -1, the trace marker. Any other value is passed in
        // thousandths.
        case 4: // '\004'
          if(command == okCommand)
          {
            System.gc();
            String s4 = sanitizeAmount(valueField.getString());
            int k3 = 0;
            if(s4.charAt(0) == '-')
              k3 = -1;
            else
              k3 = Integer.parseInt(s4);
            if(foodCatalog.editFood(categoryIndex, itemIndex, nameField.getString(), k3))
            {
              alert.setType(AlertType.INFO);
              alert.setTitle("Guardar");
              alert.setString("Comida Guardada");
              alert.setTimeout(Alert.FOREVER);
              // Success returns to the food category list, while a failure alert leads to the item
              // list.
              display.setCurrent(alert, foodMenu);
              diary.save();
              System.gc();
            } else
            {
              alert.setTitle(foodCatalog.errorTitle);
              alert.setString(foodCatalog.errorMessage);
              alert.setType(AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, consumeMenu);
            }
          } else
          if(command == backCommand)
          {
            display.setCurrent(consumeMenu);
          }
          break;

        // Saves a corrected log entry picked from fileMenu. editTarget (2, 20, 21, 22) names the
        // log and entryIndex the position fixed when the form was built. Calories are passed as
        // thousandths and the other logs as hundredths.
        case 17: // '\021'
          if(command != saveCommand && command != selectCommand && command != okCommand)
          {
            display.setCurrent(fileMenu);
          } else
          {
            String s5 = valueField.getString();
            // Emptiness is judged on the raw text before sanitizeAmount, which would turn an empty
            // entry into "000".
            int j3 = s5.length();
            s5 = sanitizeAmount(valueField.getString());
            if(j3 > 0)
            {
              if(s5.charAt(0) != '-')
              {
                int l5 = Integer.parseInt(s5);
                switch(editTarget)
                {
                  case 2: // '\002'
                    diary.setCalorieEntry(l5, entryIndex);
                    break;

                  case 20: // '\024'
                    diary.setBurnedEntry(l5 / 10, entryIndex);
                    break;

                  case 21: // '\025'
                    diary.setMinutesEntry(l5 / 10, entryIndex);
                    break;

                  case 22: // '\026'
                    diary.setDistanceEntry(l5 / 10, entryIndex);
                    break;
                }
                alert.setType(AlertType.INFO);
                alert.setTitle("Guardar");
                alert.setString("Valores Guardados");
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, editFilesMenu);
                System.gc();
                diary.save();
              } else
              {
                alert.setTitle("Dato Inv\341lido");
                alert.setString("Entroduce Dato V\341lido");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, currentForm);
              }
            } else
            {
              alert.setTitle("Dato Inv\341lido");
              alert.setString("Entroduce Dato V\341lido");
              alert.setType(AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, currentForm);
            }
          }
          break;

        // Restores the default foods and exercises. Both resets run even when the first one fails.
        // Each failure overwrites the alert, so the last failure's message is the one shown, and
        // diary.save runs whichever way the resets went.
        case 5: // '\005'
          if(command == okCommand)
          {
            // The title stays "Wait" only if both resets succeeded
            alert.setTitle("Wait");
            boolean flag = sportsCatalog.eraseExercises();
            if(!flag)
            {
              alert.setTitle(sportsCatalog.errorTitle);
              alert.setString(sportsCatalog.errorMessage);
              alert.setType(AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, toolsMenu);
            }
            flag = foodCatalog.resetFoods();
            if(!flag)
            {
              alert.setTitle(foodCatalog.errorTitle);
              alert.setString(foodCatalog.errorMessage);
              alert.setType(AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, toolsMenu);
            }
            if(alert.getTitle().equals("Wait"))
            {
              alert.setTitle("Por Defecto");
              alert.setString("Establecidos Valores Originales de Comidas y Deporte");
              alert.setType(AlertType.INFO);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, toolsMenu);
            }
            diary.save();
          } else
          if(command == backCommand)
            display.setCurrent(toolsMenu);
          break;

        // Direct calorie entry from the first item of the food list. The NUMERIC field holds whole
        // kcal, multiplied by 1000 into thousandths for diary.withinCalorieLimit. A false result
        // adds the limit warning only while calAlert is on.
        case 10: // '\n'
          if(command == okCommand)
          {
            String s6 = valueField.getString();
            int k4 = s6.length();
            StringBuffer stringbuffer3 = new StringBuffer(100);
            if(k4 == 0 || s6.startsWith("-"))
            {
              alert.setTitle("Dato Inv\341lido");
              alert.setString("Introduce Dato V\341lido");
              alert.setType(AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, currentForm);
            } else
            {
              int l4 = Integer.parseInt(s6);
              if(!diary.withinCalorieLimit(l4 * 1000) && diary.calAlert)
                stringbuffer3.append("Excedido Max L\355mite Cals.\n");
              alert.setType(AlertType.INFO);
              alert.setTitle("Guardar");
              // Any warning text is longer than two characters, so this tests whether a warning
              // was added.
              if(stringbuffer3.length() > 2)
                alert.setString(stringbuffer3.toString());
              else
                alert.setString("Valores Guardados");
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, foodMenu);
              diary.save();
              System.gc();
            }
          } else
          if(command == exitCommand || command == backCommand)
            display.setCurrent(foodMenu);
          else
            display.setCurrent(mainMenu);
          break;

        // The disclaimer form has only Back, which returns to the main menu.
        case 20: // '\024'
          display.setCurrent(mainMenu);
          break;

        // Manual exercise entry with three NUMERIC fields. Each value is turned into thousandths
        // and divided by ten into hundredths before it is added to today's totals. Example: 150
        // kcal, 45 mins and 3000 m become 15000, 4500 and 300000.
        case 21: // '\025'
          if(command == okCommand || command == List.SELECT_COMMAND)
          {
            System.gc();
            String s7 = burnedField.getString();
            String s9 = valueField.getString();
            String s11 = distanceField.getString();
            s7 = sanitizeAmount(s7);
            s9 = sanitizeAmount(s9);
            s11 = sanitizeAmount(s11);
            // The fields are checked in order, and the first one starting with '-' stops the save
            // and keeps the form open.
            if(s7.charAt(0) == '-')
            {
              alert.setTitle("Dato Inv\341lido");
              alert.setString("Introduce Dato V\341lido");
              alert.setType(AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, currentForm);
            } else
            {
              if(s9.charAt(0) == '-')
              {
                alert.setTitle("Dato Inv\341lido");
                alert.setString("Introduce Dato V\341lido");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, currentForm);
              } else
              {
                if(s11.charAt(0) == '-')
                {
                  alert.setTitle("Dato Inv\341lido");
                  alert.setString("Introduce Dato V\341lido");
                  alert.setType(AlertType.ERROR);
                  alert.setTimeout(Alert.FOREVER);
                  display.setCurrent(alert, currentForm);
                } else
                {
                  int i6 = Integer.parseInt(s7);
                  int j6 = Integer.parseInt(s9);
                  int k6 = Integer.parseInt(s11);
                  System.gc();
                  diary.setBurned(i6 / 10);
                  diary.addMinutes(j6 / 10);
                  diary.addDistance(k6 / 10);
                  alert.setTitle("Deporte");
                  StringBuffer stringbuffer4 = new StringBuffer(512);
                  if(diary.burnAlert && diary.maxBurned < diary.burnedLog[diary.burnedLog.length - 1])
                    stringbuffer4.append("Excedido Max Diario de Cals Quemadas.");
                  if(diary.minsAlert && diary.maxMinutes < diary.minutesLog[diary.minutesLog.length - 1])
                    stringbuffer4.append("\nExcedido Max Diario Deporte Mins. ");
                  if(diary.distAlert && diary.maxDistance < diary.distanceLog[diary.distanceLog.length - 1])
                    stringbuffer4.append("\nExcedido Max Diario Distancia. ");
                  // A zero calorie field is not an error, but the summary asks for burned calories
                  // to be entered separately.
                  if(i6 != 0)
                    stringbuffer4.append("\nCals Quemadas (kcal): ").append(formatHundredths(i6 / 10));
                  else
                    stringbuffer4.append("\nIntroduce por Separado la Cantidad de Cals Quemadas. ");
                  if(j6 != 0)
                    stringbuffer4.append("\nDeporte (mins): ").append(formatHundredths(j6 / 10));
                  if(k6 != 0)
                    stringbuffer4.append("\nDistancia (m): ").append(formatHundredths(k6 / 10));
                  alert.setString(stringbuffer4.toString());
                  alert.setType(AlertType.INFO);
                  alert.setTimeout(Alert.FOREVER);
                  display.setCurrent(alert, exerciseMenu);
                }
              }
            }
            System.gc();
          } else
          if(command == exitCommand || command == backCommand)
          {
            display.setCurrent(exerciseMenu);
            menuMode = 2;
            System.gc();
          }
          break;

        // The Extras and Soporte help forms use screenState 7 and carry only Back, which returns
        // to the help list.
        case 7: // '\007'
          display.setCurrent(helpMenu);
          break;

        case 11: // '\013'
          saveAll();
          midlet.notifyDestroyed();
          break;
      }
      System.gc();
    } else
    if(displayable.equals(introForm))
    {
      // The intro form carries only Back when it is opened from help, and only OK on a first run.
      // OK clears firstRun, so a later saveAll stores the changed flag.
      if(command == backCommand)
        display.setCurrent(helpMenu);
      else
      if(command == okCommand)
      {
        display.setCurrent(personalFileMenu);
        firstRun = false;
      }
    } else
    if(displayable.equals(toolsMenu))
    {
      if(command == List.SELECT_COMMAND || command == selectCommand)
      {
        switch(((List)displayable).getSelectedIndex())
        {
          case 0: // '\0'
            // Food editing opens only while foodCatalog.foodCount is below 20; otherwise an alert
            // explains the limit and Tools stays current.
            if(foodCatalog.foodCount < 20)
            {
              menuMode = 1;
              showConsumeMenu();
            } else
            {
              alert.setTitle("Editar L\355mites");
              alert.setString("No puede editar mas comidas, ha alcanzado el l\355mite. Debe re-editar una comida que haya editado previamente.");
              alert.setType(AlertType.INFO);
              alert.setTimeout(Alert.FOREVER);
              display.setCurrent(alert, toolsMenu);
            }
            break;

          case 1: // '\001'
            menuMode = 1;
            showExerciseList();
            System.gc();
            break;

          case 2: // '\002'
            screenState = 5;
            currentForm = null;
            currentForm = new Form("Por Defecto");
            currentForm.addCommand(okCommand);
            currentForm.addCommand(backCommand);
            currentForm.setCommandListener(this);
            currentForm.append("\277Establecer Valores Por Defecto de Comidas y Deportes?");
            display.setCurrent(currentForm);
            break;

          // Clear-totals confirmation; editTarget 11 sends both OK and Back on reportForm to the
          // confirmation case.
          case 3: // '\003'
            reportForm = null;
            reportForm = new Form("Limpiar Totales");
            reportForm.append("Aviso! Los Totales Actuales ser\341n borrados. \277Desea continuar?");
            editTarget = 11;
            reportForm.addCommand(okCommand);
            reportForm.addCommand(backCommand);
            reportForm.setCommandListener(this);
            display.setCurrent(reportForm);
            System.gc();
            break;
        }
      } else
      if(command == exitCommand || command == backCommand)
        display.setCurrent(mainMenu);
    } else
    if(displayable.equals(editFilesMenu))
    {
      if(command == okCommand || command == selectCommand || command == List.SELECT_COMMAND)
      {
        // A new fileMenu lists the chosen log newest first, dated backwards from today.
        // screenState 17 is set here so the edit form later built from this list saves through
        // that case.
        screenState = 17;
        fileMenu = null;
        fileMenu = new List("Seleccione Archivo", List.IMPLICIT);
        fileMenu.addCommand(editCommand);
        fileMenu.addCommand(backCommand);
        fileMenu.setCommandListener(this);
        Calendar calendar = Calendar.getInstance();
        int j = calendar.get(Calendar.YEAR);
        int l = calendar.get(Calendar.MONTH);
        int i1 = calendar.get(Calendar.DAY_OF_MONTH);
        // k1 is the number of days the record covers (daysElapsed plus today), so no more lines
        // than that are listed even when the log array is longer.
        int k1 = diary.daysElapsed(calendar) + 1;
        // Entries are listed newest first, walking the date back one day per entry
        switch(((List)displayable).getSelectedIndex())
        {
          case 0: // '\0'
            editTarget = 2;
            for(int i2 = diary.calorieLog.length - 1; i2 >= 0; i2--)
              if(k1 > 0)
              {
                // Calorie entries are thousandths, so they are divided by ten to print as kcal
                // with two decimals; the other logs are already hundredths.
                fileMenu.append(i1 + "/" + (l + 1) + "/" + j + ": " + formatHundredths(diary.calorieLog[i2] / 10), null);
                i1--;
                k1--;
                // Stepping back past day 1 moves to the last day of the previous month, and wraps
                // from January to December of the year before. February gets one extra day in leap
                // years (divisible by 4 but not by 100, or divisible by 400): from 1 March the
                // next line is dated daysInMonth[1] + 1 in 2024, but plain daysInMonth[1] in 1900.
                if(i1 == 0)
                {
                  l--;
                  if(l < 0)
                  {
                    j--;
                    l = 11;
                  }
                  i1 = DayData.daysInMonth[l];
                  if(l == 1 && ((j % 100 != 0 && j % 4 == 0) || j % 400 == 0))
                    i1++;
                }
              }

            break;

          case 1: // '\001'
            editTarget = 20;
            for(int j2 = diary.burnedLog.length - 1; j2 >= 0; j2--)
              if(k1 > 0)
              {
                fileMenu.append(i1 + "/" + (l + 1) + "/" + j + ": " + formatHundredths(diary.burnedLog[j2]), null);
                i1--;
                k1--;
                if(i1 == 0)
                {
                  l--;
                  if(l < 0)
                  {
                    j--;
                    l = 11;
                  }
                  i1 = DayData.daysInMonth[l];
                  if(l == 1 && ((j % 100 != 0 && j % 4 == 0) || j % 400 == 0))
                    i1++;
                }
              }

            break;

          case 2: // '\002'
            editTarget = 21;
            for(int k2 = diary.minutesLog.length - 1; k2 >= 0; k2--)
              if(k1 > 0)
              {
                fileMenu.append(i1 + "/" + (l + 1) + "/" + j + ": " + formatHundredths(diary.minutesLog[k2]), null);
                i1--;
                k1--;
                if(i1 == 0)
                {
                  l--;
                  if(l < 0)
                  {
                    j--;
                    l = 11;
                  }
                  i1 = DayData.daysInMonth[l];
                  if(l == 1 && ((j % 100 != 0 && j % 4 == 0) || j % 400 == 0))
                    i1++;
                }
              }

            break;

          case 3: // '\003'
            editTarget = 22;
            for(int l2 = diary.distanceLog.length - 1; l2 >= 0; l2--)
              if(k1 > 0)
              {
                fileMenu.append(i1 + "/" + (l + 1) + "/" + j + ": " + formatHundredths(diary.distanceLog[l2]), null);
                i1--;
                k1--;
                if(i1 == 0)
                {
                  l--;
                  if(l < 0)
                  {
                    j--;
                    l = 11;
                  }
                  i1 = DayData.daysInMonth[l];
                  if(l == 1 && ((j % 100 != 0 && j % 4 == 0) || j % 400 == 0))
                    i1++;
                }
              }

            break;
        }
        System.gc();
        display.setCurrent(fileMenu);
      } else
      {
        // Any command other than a selection clears editTarget and returns to the personal file
        // menu.
        editTarget = 0;
        display.setCurrent(personalFileMenu);
      }
    } else
    if(displayable.equals(fileMenu))
    {
      // Opens the edit form for the selected dated entry. The list is newest first, so position p
      // maps to log index length - 1 - p; position 0 is today, the last element.
      if(command == editCommand || command == List.SELECT_COMMAND || command == selectCommand)
      {
        currentForm = null;
        System.gc();
        // The title uses the date part of the item text, up to the ':' added when the list was
        // built.
        currentForm = new Form("Editar " + fileMenu.getString(fileMenu.getSelectedIndex()).substring(0, fileMenu.getString(fileMenu.getSelectedIndex()).indexOf(':')));
        currentForm.addCommand(backCommand);
        currentForm.addCommand(saveCommand);
        currentForm.setCommandListener(this);
        switch(editTarget)
        {
          case 2: // '\002'
            int i = 0;
            entryIndex = diary.calorieLog.length - 1 - fileMenu.getSelectedIndex();
            String s = formatHundredths(diary.calorieLog[entryIndex]);
            valueField = null;
            // The field's maximum size is the larger of 8 and the printed length of the stored
            // entry, so the current value fits.
            if(s.length() > 8)
              i = s.length();
            else
              i = 8;
            valueField = new TextField("Cambiar a:", formatHundredths(diary.calorieLog[entryIndex] / 10), i, TextField.ANY);
            break;

          case 20: // '\024'
            int j = 0;
            entryIndex = diary.burnedLog.length - 1 - fileMenu.getSelectedIndex();
            String s1 = formatHundredths(diary.burnedLog[entryIndex]);
            valueField = null;
            if(s1.length() > 8)
              j = s1.length();
            else
              j = 8;
            valueField = new TextField("Cambiar a:", formatHundredths(diary.burnedLog[entryIndex]), j, TextField.ANY);
            break;

          case 21: // '\025'
            int k = 0;
            entryIndex = diary.minutesLog.length - 1 - fileMenu.getSelectedIndex();
            String s2 = formatHundredths(diary.minutesLog[entryIndex]);
            valueField = null;
            if(s2.length() > 8)
              k = s2.length();
            else
              k = 8;
            valueField = new TextField("Cambiar a:", formatHundredths(diary.minutesLog[entryIndex]), k, TextField.ANY);
            break;

          case 22: // '\026'
            int l = 0;
            entryIndex = diary.distanceLog.length - 1 - fileMenu.getSelectedIndex();
            String s3 = formatHundredths(diary.distanceLog[entryIndex]);
            valueField = null;
            if(s3.length() > 8)
              l = s3.length();
            else
              l = 8;
            valueField = new TextField("Cambiar a:", formatHundredths(diary.distanceLog[entryIndex]), l, TextField.ANY);
            break;
        }
        currentForm.append(valueField);
        display.setCurrent(currentForm);
      } else
      {
        display.setCurrent(editFilesMenu);
      }
    } else
    if(displayable.equals(helpMenu))
    {
      if(command == List.SELECT_COMMAND || command == selectCommand)
        switch(((List)displayable).getSelectedIndex())
        {
          // The alert is set without a next screen, so after it is dismissed the display returns
          // to the help list.
          case 0: // '\0'
            alert.setTitle("Acerca");
            alert.setString("Dieta Ejemplo 3-0-8-14-01-2008. Bajo Licencia de Compa\361\355a Ejemplo. Copyright 2008 Pendiente de Patente. www.dieta.example");
            alert.setType(AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
            break;

          case 1: // '\001'
            // The intro is rebuilt each time so that its command matches the current firstRun
            // value.
            buildIntroForm();
            display.setCurrent(introForm);
            System.gc();
            break;

          case 2: // '\002'
            screenState = 7;
            currentForm = null;
            currentForm = new Form("Extras");
            currentForm.addCommand(backCommand);
            currentForm.setCommandListener(this);
            currentForm.append("Selecciona 'Limpiar Totales' para borrar los totales actuales.\nSelecciona 'Editar Archivos' para modificar o corregir valores actuales o de d\355as anteriores para consumo y deporte.\nSeleciona 'Editar Comidas' o 'Editar Deportes' para guardar tus preferencias en deporte y alimentaci\363n. Si la composici\363n de una comida es 'Rastro' escribe '-'.\n");
            display.setCurrent(currentForm);
            break;

          case 3: // '\003'
            screenState = 7;
            currentForm = null;
            currentForm = new Form("Soporte");
            currentForm.addCommand(backCommand);
            currentForm.setCommandListener(this);
            currentForm.append("Para obtener soporte t\351cnico por favor visita www.dieta.example");
            display.setCurrent(currentForm);
            break;
        }
      else
      if(command == backCommand)
        display.setCurrent(mainMenu);
    } else
    if(displayable.equals(personalFileMenu))
    {
      if(command == List.SELECT_COMMAND || command == selectCommand)
      {
        // A new limitsForm is built for every selection, including the weight and edit-files
        // items, which do not use it.
        limitsForm = null;
        limitsForm = new Form("");
        limitsForm.addCommand(okCommand);
        limitsForm.addCommand(backCommand);
        limitsForm.setCommandListener(this);
        switch(((List)displayable).getSelectedIndex())
        {
          case 0: // '\0'
            // weightMode -2 is the value the weightForm OK handler checks for.
            weightMode = -2;
            buildWeightForm(2);
            display.setCurrent(weightForm);
            break;

          case 1: // '\001'
            limitsForm.setTitle("L\355mite Calor\355as");
            limitsForm.append("Todos los valores en kcal:");
            minField = null;
            // Stored limits are hundredths, so dividing by 100 shows whole units and drops any
            // fraction.
            minField = new TextField("Min", "" + (diary.minCalories / 100), 5, TextField.NUMERIC);
            limitsForm.append(minField);
            maxField = null;
            maxField = new TextField("Max", "" + (diary.maxCalories / 100), 5, TextField.NUMERIC);
            limitsForm.append(maxField);
            idealField = null;
            idealField = new TextField("Ideal", "" + (diary.idealCalories / 100), 5, TextField.NUMERIC);
            limitsForm.append(idealField);
            alertChoice = null;
            alertChoice = new ChoiceGroup("L\355mite Alerta", ChoiceGroup.EXCLUSIVE, new String[] {
              "ON", "OFF"
            }, null);
            if(diary.calAlert)
              alertChoice.setSelectedIndex(0, true);
            else
              alertChoice.setSelectedIndex(1, true);
            limitsForm.append(alertChoice);
            // limitType tells the OK handler which limit set, and which storage bytes, this form
            // edits.
            limitType = 2;
            display.setCurrent(limitsForm);
            break;

          case 2: // '\002'
            limitsForm.setTitle("L\355mite Cals Quemadas");
            limitsForm.append("Todos los valores en kcal:");
            minField = null;
            minField = new TextField("Min", "" + (diary.minBurned / 100), 5, TextField.NUMERIC);
            limitsForm.append(minField);
            maxField = null;
            maxField = new TextField("Max", "" + (diary.maxBurned / 100), 5, TextField.NUMERIC);
            limitsForm.append(maxField);
            idealField = null;
            idealField = new TextField("Ideal", "" + (diary.idealBurned / 100), 5, TextField.NUMERIC);
            limitsForm.append(idealField);
            alertChoice = null;
            alertChoice = new ChoiceGroup("L\355mite Alerta", ChoiceGroup.EXCLUSIVE, new String[] {
              "ON", "OFF"
            }, null);
            if(diary.burnAlert)
              alertChoice.setSelectedIndex(0, true);
            else
              alertChoice.setSelectedIndex(1, true);
            limitsForm.append(alertChoice);
            limitType = 20;
            display.setCurrent(limitsForm);
            break;

          case 3: // '\003'
            limitsForm.setTitle("L\355mite Deporte Mins");
            limitsForm.append("Todos los valores en mins:");
            minField = null;
            minField = new TextField("Min", "" + (diary.minMinutes / 100), 5, TextField.NUMERIC);
            limitsForm.append(minField);
            maxField = null;
            maxField = new TextField("Max", "" + (diary.maxMinutes / 100), 5, TextField.NUMERIC);
            limitsForm.append(maxField);
            idealField = null;
            idealField = new TextField("Ideal", "" + (diary.idealMinutes / 100), 5, TextField.NUMERIC);
            limitsForm.append(idealField);
            alertChoice = null;
            alertChoice = new ChoiceGroup("L\355mite Alerta", ChoiceGroup.EXCLUSIVE, new String[] {
              "ON", "OFF"
            }, null);
            if(diary.minsAlert)
              alertChoice.setSelectedIndex(0, true);
            else
              alertChoice.setSelectedIndex(1, true);
            limitsForm.append(alertChoice);
            limitType = 21;
            display.setCurrent(limitsForm);
            break;

          case 4: // '\004'
            limitsForm.setTitle("L\355mite Distancia");
            limitsForm.append("Todos los valores en m:");
            minField = null;
            minField = new TextField("Min", "" + (diary.minDistance / 100), 5, TextField.NUMERIC);
            limitsForm.append(minField);
            maxField = null;
            maxField = new TextField("Max", "" + (diary.maxDistance / 100), 5, TextField.NUMERIC);
            limitsForm.append(maxField);
            idealField = null;
            idealField = new TextField("Ideal", "" + (diary.idealDistance / 100), 5, TextField.NUMERIC);
            limitsForm.append(idealField);
            alertChoice = null;
            alertChoice = new ChoiceGroup("L\355mite Alerta", ChoiceGroup.EXCLUSIVE, new String[] {
              "ON", "OFF"
            }, null);
            if(diary.distAlert)
              alertChoice.setSelectedIndex(0, true);
            else
              alertChoice.setSelectedIndex(1, true);
            limitsForm.append(alertChoice);
            limitType = 22;
            display.setCurrent(limitsForm);
            break;

          case 5: // '\005'
            display.setCurrent(editFilesMenu);
            break;
        }
      } else
      if(command == exitCommand || command == backCommand)
        display.setCurrent(mainMenu);
    } else
    if(displayable.equals(analysisMenu))
    {
      if(command == List.SELECT_COMMAND || command == selectCommand)
      {
        switch(((List)displayable).getSelectedIndex())
        {
          case 0: // '\0'
            display.setCurrent(chartMenu);
            break;

          case 1: // '\001'
            display.setCurrent(archiveMenu);
            break;
        }
      } else
      if(command == exitCommand || command == backCommand)
        display.setCurrent(mainMenu);
    } else
    if(displayable.equals(archiveMenu))
    {
      if(command == List.SELECT_COMMAND || command == selectCommand)
      {
        // Builds a text report of one log, newest first, dated backwards in the same way as the
        // edit lists. editTarget 2 makes Back on the report return to the archive list.
        Calendar calendar1 = Calendar.getInstance();
        int i3 = calendar1.get(Calendar.YEAR);
        int k3 = calendar1.get(Calendar.MONTH);
        int l3 = calendar1.get(Calendar.DAY_OF_MONTH);
        // i4 caps the lines at the number of days the record covers. Once it reaches zero the
        // loops keep stepping but print nothing, and the end-of-file note is added.
        int i4 = diary.daysElapsed(calendar1) + 1;
        StringBuffer stringbuffer5 = new StringBuffer(512);
        editTarget = 2;
        reportForm = null;
        reportForm = new Form("");
        reportForm.addCommand(backCommand);
        reportForm.setCommandListener(this);
        switch(((List)displayable).getSelectedIndex())
        {
          case 0: // '\0'
            reportForm.setTitle("Peso");
            byte byte0 = 0;
            // Only the last seven weight entries are visited. Each is grams split into kg and g,
            // so 72500 prints as 72kg 500g.
            int j4 = diary.weights.length - 1;
            do
            {
              if(j4 < diary.weights.length - 7)
                break;
              if(i4 > 0)
              {
                stringbuffer5.append(l3).append("/").append(k3 + 1).append("/").append(i3).append(": ");
                stringbuffer5.append(diary.weights[j4] / 1000).append("kg ").append(diary.weights[j4] % 1000).append("g\n");
                i4--;
                l3--;
                if(l3 == 0)
                {
                  k3--;
                  if(k3 < 0)
                  {
                    i3--;
                    k3 = 11;
                  }
                  l3 = DayData.daysInMonth[k3];
                  if(k3 == 1 && ((i3 % 100 != 0 && i3 % 4 == 0) || i3 % 400 == 0))
                    l3++;
                }
              }
              j4--;
            } while(true);
            reportForm.append(stringbuffer5.toString());
            if(i4 < 1)
              reportForm.append("\nFin de Archivo.");
            display.setCurrent(reportForm);
            System.gc();
            break;

          case 1: // '\001'
            reportForm.setTitle("Calor\355as");
            // Unlike the other reports, calories walk the whole log and are printed from
            // thousandths.
            for(int k4 = diary.calorieLog.length - 1; k4 >= 0; k4--)
              if(i4 > 0)
              {
                stringbuffer5.append(l3).append("/").append(k3 + 1).append("/").append(i3).append(": ").append(formatThousandths(diary.calorieLog[k4])).append(" kcal\n");
                l3--;
                i4--;
                if(l3 == 0)
                {
                  k3--;
                  if(k3 < 0)
                  {
                    i3--;
                    k3 = 11;
                    l3 = DayData.daysInMonth[k3];
                  } else
                  {
                    l3 = DayData.daysInMonth[k3];
                  }
                  if(k3 == 1 && ((i3 % 100 != 0 && i3 % 4 == 0) || i3 % 400 == 0))
                    l3++;
                }
              }

            if(i4 < 1)
              stringbuffer5.append("\nFin de Archivo.");
            reportForm.append(stringbuffer5.toString());
            display.setCurrent(reportForm);
            System.gc();
            break;

          case 2: // '\002'
            reportForm.setTitle("Calor\355as Quemadas");
            int i5 = diary.burnedLog.length - 1;
            do
            {
              if(i5 < diary.burnedLog.length - 7)
                break;
              if(i4 > 0)
              {
                stringbuffer5.append(l3).append("/").append(k3 + 1).append("/").append(i3).append(": ").append(formatHundredths(diary.burnedLog[i5])).append(" kcal\n");
                i4--;
                l3--;
                if(l3 == 0)
                {
                  k3--;
                  if(k3 < 0)
                  {
                    i3--;
                    k3 = 11;
                  }
                  l3 = DayData.daysInMonth[k3];
                  if(k3 == 1 && ((i3 % 100 != 0 && i3 % 4 == 0) || i3 % 400 == 0))
                    l3++;
                }
              }
              i5--;
            } while(true);
            if(i4 < 1)
              stringbuffer5.append("\nFin de Archivo.");
            reportForm.append(stringbuffer5.toString());
            display.setCurrent(reportForm);
            System.gc();
            break;

          case 3: // '\003'
            reportForm.setTitle("Deporte Mins");
            int j5 = diary.minutesLog.length - 1;
            do
            {
              if(j5 < diary.minutesLog.length - 7)
                break;
              if(i4 > 0)
              {
                stringbuffer5.append(l3).append("/").append(k3 + 1).append("/").append(i3).append(": ").append(formatHundredths(diary.minutesLog[j5])).append(" mins\n");
                i4--;
                l3--;
                if(l3 == 0)
                {
                  k3--;
                  if(k3 < 0)
                  {
                    i3--;
                    k3 = 11;
                  }
                  l3 = DayData.daysInMonth[k3];
                  if(k3 == 1 && ((i3 % 100 != 0 && i3 % 4 == 0) || i3 % 400 == 0))
                    l3++;
                }
              }
              j5--;
            } while(true);
            if(i4 < 1)
              stringbuffer5.append("\nFin de Archivo.");
            reportForm.append(stringbuffer5.toString());
            display.setCurrent(reportForm);
            System.gc();
            break;

          case 4: // '\004'
            reportForm.setTitle("Distancia");
            int k5 = diary.distanceLog.length - 1;
            do
            {
              if(k5 < diary.distanceLog.length - 7)
                break;
              if(i4 > 0)
              {
                stringbuffer5.append(l3).append("/").append(k3 + 1).append("/").append(i3).append(": ").append(formatHundredths(diary.distanceLog[k5])).append(" m\n");
                i4--;
                l3--;
                if(l3 == 0)
                {
                  k3--;
                  if(k3 < 0)
                  {
                    i3--;
                    k3 = 11;
                  }
                  l3 = DayData.daysInMonth[k3];
                  if(k3 == 1 && ((i3 % 100 != 0 && i3 % 4 == 0) || i3 % 400 == 0))
                    l3++;
                }
              }
              k5--;
            } while(true);
            if(i4 < 1)
              stringbuffer5.append("\nFin de Archivo.");
            reportForm.append(stringbuffer5.toString());
            display.setCurrent(reportForm);
            System.gc();
            break;
        }
      } else
      if(command == exitCommand || command == backCommand)
        display.setCurrent(analysisMenu);
    } else
    if(displayable.equals(chartMenu))
    {
      if(command == List.SELECT_COMMAND || command == selectCommand)
      {
        // Each chart choice sets editTarget and diary.chartSelection, and the diary is handed to a
        // new ChartCanvas built for every choice; the first item, Peso, uses editTarget 18.
        switch(((List)displayable).getSelectedIndex())
        {
          case 0: // '\0'
            editTarget = 18;
            diary.chartSelection = 5;
            break;

          case 1: // '\001'
            editTarget = 2;
            diary.chartSelection = 1;
            break;

          case 2: // '\002'
            editTarget = 20;
            diary.chartSelection = 6;
            break;

          case 3: // '\003'
            editTarget = 21;
            diary.chartSelection = 7;
            break;

          case 4: // '\004'
            editTarget = 22;
            diary.chartSelection = 8;
            break;
        }
        chartCanvas = null;
        chartCanvas = new ChartCanvas(diary, this);
        chartCanvas.addCommand(backCommand);
        chartCanvas.setCommandListener(this);
        display.setCurrent(chartCanvas);
      } else
      if(command == exitCommand || command == backCommand)
        display.setCurrent(analysisMenu);
    } else
    if(command == backCommand)
      display.setCurrent(mainMenu);
    // Exit from any screen shows the saving status on the main menu, pauses 100 ms, then starts a
    // SaveTask with the diary; main menu item 9 uses the same sequence.
    if(command == exitCommand)
    {
      statusText = "Guardando Datos...";
      mainMenu.updateItems();
      display.setCurrent(mainMenu);
      SaveTask savetask = new SaveTask(this, diary);
      try
      {
        Thread.sleep(100L);
      }
      catch(InterruptedException _ex) { }
      savetask.start();
    }
  }

  /**
   * Writes the first-run flag into the diary and asks both stores to save their state; the resume
   * form calls it just before the MIDlet ends.
   */
  public final void saveAll()
  {
    diary.setStartFlag(firstRun);
    foodCatalog.saveSelection();
    sportsCatalog.saveTrackingFlag();
  }

  /**
   * Keeps the current screen in a static field so restoreScreen can show it again.
   */
  public final void rememberScreen()
  {
    savedScreen = display.getCurrent();
  }

  /**
   * Without a remembered screen, the main menu is redrawn with an empty status and menuShown set,
   * and a ScreenTransition is created from the main menu to the start screen chosen by the
   * constructor.
   */
  public final void restoreScreen()
  {
    if(savedScreen != null)
    {
      display.setCurrent(savedScreen);
    } else
    {
      statusText = "";
      menuShown = true;
      mainMenu.updateItems();
      new ScreenTransition(this, mainMenu, startScreen);
    }
  }

  /**
   * i is the portion count in hundredths: 100 is one portion, shown as "1", and it scales the
   * per-portion value for the calorie line.
   */
  private void showConsumeForm(int i)
  {
    screenState = 2;
    currentForm = null;
    currentForm = new Form("Consumo");
    currentForm.addCommand(okCommand);
    currentForm.addCommand(backCommand);
    currentForm.setCommandListener(this);
    valueField = null;
    valueField = new TextField("\277Cu\341ntos?", formatHundredths(i), 4, TextField.NUMERIC);
    currentForm.append(valueField);
    currentForm.append(foodCatalog.foodNames[categoryIndex][itemIndex] + "\n");
    String s = null;
    if(foodCatalog.foodValues[categoryIndex][itemIndex] == -1)
      s = "Rastro";
    else
      s = formatThousandths(foodCatalog.foodValues[categoryIndex][itemIndex] * i / 100);
    currentForm.append("Calor\355as (kcal): " + s + "\n");
    display.setCurrent(currentForm);
  }

  /**
   * i is the position in foodMenu.
   */
  private void showFoodList(int i)
  {
    String as[] = null;
    int j = 0;
    if(i == 0 && menuMode == 2)
    {
      showCaloriesPrompt();
    } else
    {
      // In consume mode the first entry is "Introducir Valores", so categories are shifted by one
      j = menuMode != 2 ? i : i - 1;
      categoryIndex = j;
      int k = foodCatalog.foodNames[j].length;
      // The item list is filled when it does not exist yet or when isCategoryEnabled allows it;
      // otherwise the existing consumeMenu is shown unchanged.
      if(consumeMenu == null || foodCatalog.isCategoryEnabled(j))
      {
        as = new String[k];
        for(int l = 0; l < k; l++)
          as[l] = foodCatalog.foodNames[j][l];

        if(consumeMenu == null)
        {
          consumeMenu = new List("Consumo", List.IMPLICIT, as, null);
          consumeMenu.addCommand(selectCommand);
          consumeMenu.addCommand(backCommand);
          consumeMenu.setCommandListener(this);
        } else
        {
          // Items are deleted from the end, so the indexes still to be deleted do not shift during
          // the loop.
          int i1 = consumeMenu.size();
          for(int j1 = i1 - 1; j1 > -1; j1--)
            consumeMenu.delete(j1);

          for(int k1 = 0; k1 < k; k1++)
            consumeMenu.append(as[k1], null);

          // selectCategory is called only when an existing list is refilled, not when the list is
          // first created.
          foodCatalog.selectCategory(j);
        }
        if(menuMode == 2)
          consumeMenu.setTitle("Consumo");
        else
          consumeMenu.setTitle("Editar");
      }
      display.setCurrent(consumeMenu);
    }
  }

  /**
   * Builds the category list once, with one icon per category, and puts the manual-entry item at
   * the top, giving ten categories plus one item. Returns true on both paths.
   */
  private boolean buildFoodMenu()
  {
    if(foodMenu == null)
      try
      {
        Image image = Image.createImage("/beverages.png");
        Image image1 = Image.createImage("/carbs.png");
        Image image2 = Image.createImage("/meat.png");
        Image image3 = Image.createImage("/cereal.png");
        Image image4 = Image.createImage("/mealsmisc1.png");
        Image image5 = Image.createImage("/mealsmisc.png");
        Image image6 = Image.createImage("/fruit.png");
        Image image7 = Image.createImage("/dairy.png");
        Image image8 = Image.createImage("/soups.png");
        Image image9 = Image.createImage("/vegetable.png");
        Image aimage[] = new Image[10];
        aimage[0] = image;
        aimage[1] = image1;
        aimage[2] = image2;
        aimage[3] = image3;
        aimage[4] = image4;
        aimage[5] = image5;
        aimage[6] = image6;
        aimage[7] = image7;
        aimage[8] = image8;
        aimage[9] = image9;
        Image image10 = Image.createImage("/consume12.png");
        foodMenu = new List("Consumo", List.IMPLICIT, foodCatalog.categories, aimage);
        foodMenu.addCommand(selectCommand);
        foodMenu.addCommand(backCommand);
        foodMenu.setCommandListener(this);
        foodMenu.insert(0, "Introducir Valores", image10);
      }
      catch(Exception _ex)
      {
        return true;
      }
    return true;
  }

  /**
   * Builds the fixed lists once, together with the shared placeholders (currentForm, reportForm,
   * valueField, nameField, alert) that later code replaces. If an icon cannot be loaded, its array
   * falls back to null and the list has no icons.
   */
  private void buildMenus()
  {
    mainMenu.addCommand(selectCommand);
    mainMenu.addCommand(exitCommand);
    mainMenu.setCommandListener(this);
    Image aimage[] = null;

    try {
      aimage = new Image[4];
      Image image = null;
      image = Image.createImage("/settings12.png");
      for (int i = 0; i < 4; i++) aimage[i] = image;
    } catch (Exception ex) {
      aimage = null;
    }

    // Positions 0 to 3 match the cases in the toolsMenu handler.
    toolsMenu = new List("Herramientas", List.IMPLICIT, new String[] { "Editar Comidas", "Editar Deportes", "Por Defecto", "Limpiar Totales" }, aimage);
    toolsMenu.addCommand(selectCommand);
    toolsMenu.addCommand(backCommand);
    toolsMenu.setCommandListener(this);

    Image aimage1[] = null;

    try {
      aimage1 = new Image[2];
      Image image = null;
      image = Image.createImage("/analysis12.png");
      for (int i = 0; i < 2; i++) aimage1[i] = image;
    } catch (Exception ex) {
      aimage1 = null;
    }

    analysisMenu = new List("Análisis", List.IMPLICIT, new String[] { "Gráficos Diarios", "Archivos Diarios" }, aimage1);
    analysisMenu.addCommand(selectCommand);
    analysisMenu.addCommand(backCommand);
    analysisMenu.setCommandListener(this);

    Image aimage2[] = null;

    try {
      aimage2 = new Image[5];
      Image image = null;
      image = Image.createImage("/analysis12.png");
      for (int i = 0; i < 5; i++) aimage2[i] = image;
    } catch (Exception ex) {
      aimage2 = null;
    }

    archiveMenu = new List("Archivos", List.IMPLICIT, new String[] { "Peso", "Calorías", "Calorías Quemadas", "Deporte Mins", "Distancia" }, aimage2);
    archiveMenu.addCommand(selectCommand);
    archiveMenu.addCommand(backCommand);
    archiveMenu.setCommandListener(this);

    Image aimage3[] = null;

    try {
      aimage3 = new Image[5];
      Image image = null;
      image = Image.createImage("/analysis12.png");
      for (int i = 0; i < 5; i++) aimage3[i] = image;
    } catch (Exception ex) {
      aimage3 = null;
    }

    chartMenu = new List("Gráficos", List.IMPLICIT, new String[] { "Peso", "Calorías", "Calorías Quemadas", "Minutos Deporte", "Distancia" }, aimage3);
    chartMenu.addCommand(selectCommand);
    chartMenu.addCommand(backCommand);
    chartMenu.setCommandListener(this);

    Image aimage4[] = null;

    try {
      aimage4 = new Image[6];
      Image image = null;
      image = Image.createImage("/personalfile12.png");
      for (int i = 0; i < 6; i++) aimage4[i] = image;
    } catch (Exception ex) {
      aimage4 = null;
    }

    // Positions 0 to 5 match the cases in the personal file handler: weight, the four limit sets,
    // then edit files.
    personalFileMenu = new List("Archivo Personal", List.IMPLICIT, new String[] { "Editar Peso", "Límites Calorías", "Límites Calorías Quemadas", "Límites Minutos Deporte", "Límites Distancia", "Editar Archivos" }, aimage4);
    personalFileMenu.addCommand(selectCommand);
    personalFileMenu.addCommand(backCommand);
    personalFileMenu.setCommandListener(this);

    currentForm = null;
    currentForm = new Form("temp");
    currentForm.addCommand(okCommand);
    currentForm.addCommand(backCommand);
    currentForm.setCommandListener(this);

    reportForm = null;
    reportForm = new Form("temp");
    reportForm.addCommand(backCommand);
    reportForm.setCommandListener(this);

    valueField = null;
    valueField = new TextField("temp", null, 5, TextField.NUMERIC);
    nameField = null;
    nameField = new TextField("temp", null, 25, TextField.ANY);
    alert = new Alert("temp");

    editFilesMenu = new List("Editar Archivos", List.IMPLICIT, new String[] { "Calorías", "Calorías Quemadas", "Minutos Deporte", "Distancia" }, null);
    editFilesMenu.addCommand(selectCommand);
    editFilesMenu.addCommand(backCommand);
    editFilesMenu.setCommandListener(this);
  }

  /**
   * Creates an empty limitsForm with OK and Back; the personal file handler replaces it with a
   * filled form before it is shown.
   */
  private void buildLimitsForm()
  {
    limitsForm = null;
    limitsForm = new Form("Editar Límites");
    limitsForm.addCommand(okCommand);
    limitsForm.addCommand(backCommand);
    limitsForm.setCommandListener(this);
  }

  /**
   * Only mode 2 adds fields. They show today's weight (the last element of weights) and
   * idealWeight, both in grams, split into kg and g, so 72500 shows 72 and 500.
   */
  private void buildWeightForm(int i)
  {
    weightForm = null;
    weightForm = new Form("Peso");
    weightForm.addCommand(okCommand);
    weightForm.addCommand(backCommand);
    weightForm.setCommandListener(this);
    switch(i)
    {
      case 2: // '\002'
        weightForm.append("Peso Actual:");
        int j = 0;
        j = diary.weights[diary.weights.length - 1];
        int k = diary.idealWeight;
        kgField = null;
        kgField = new TextField("kg", "" + (j / 1000), 3, TextField.NUMERIC);
        weightForm.append(kgField);
        gramsField = null;
        gramsField = new TextField("g", "" + (j % 1000), 3, TextField.NUMERIC);
        weightForm.append(gramsField);
        weightForm.append("Peso Ideal:");
        idealKgField = null;
        idealKgField = new TextField("kg", "" + (k / 1000), 3, TextField.NUMERIC);
        weightForm.append(idealKgField);
        idealGramsField = null;
        idealGramsField = new TextField("g", "" + (k % 1000), 3, TextField.NUMERIC);
        weightForm.append(idealGramsField);
        break;
    }
  }

  private void buildIntroForm()
  {
    introForm = null;
    introForm = new Form("Comenzando");
    if(firstRun)
      introForm.addCommand(okCommand);
    else
      introForm.addCommand(backCommand);
    introForm.setCommandListener(this);
    introForm.append("Comenzar con Dieta Ejemplo es fácil.\nPrimero introduce tus datos eligiendo 'Archivo Personal' en el menú principal.\n" + "Selecciona 'Editar Peso' para establecer tu peso actual e ideal.\n");
    introForm.append("Aquí, puedes introducir tus límites mínimo, máximo e ideal para tu consumo diario de Calorías, Calorías Quemadas, Minutos de Deporte o Distancia a recorrer.");
    introForm.append(" Ahora para almacenar tu consumo, selecciona la comida o bebida que desees de entre los grupos de comidas o selecciona 'Introducir Valores' e introduce directamente los valores para Calorías.\n");
    introForm.append("Para almacenar tu deporte realizado, selecciona el deporte que desees en el menú 'Deporte' o selecciona 'Introducir Valores' e introduce directamente los valores para Calorías Quemadas, Minutos de Deporte realizados o Distancia Recorrida.\n");
    introForm.append("Selecciona 'Actuales' en el menú principal para ver tu consumo y ejercicio total del día.\n" + "Selecciona Análisis en el menú principal para analizar tu progreso en Dieta Ejemplo.");
  }

  /**
   * While sportsCatalog.loading is set, only a waiting alert is shown. Otherwise the list is
   * created once, or refilled when the store reports ready, and ready is then cleared. The list
   * holds every exercise name; edit mode removes entry 0, so positions are offset by one, and
   * logging mode puts a manual-entry item back at position 0.
   */
  private void showExerciseList()
  {
    if(sportsCatalog.loading)
    {
      alert.setTitle("Cargando...");
      alert.setString("Cargando Deportes - Espere Por Favor");
      alert.setType(AlertType.INFO);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert);
    } else
    {
      int i = sportsCatalog.exerciseNames.length;
      if(i <= 0)
      {
        alert.setTitle("No Deportes");
        alert.setString("No Deportes Registrados");
        alert.setType(AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
      } else
      {
        if(exerciseMenu == null || sportsCatalog.ready)
        {
          String as[] = new String[i];
          for(int j = 0; j < i; j++)
            as[j] = sportsCatalog.exerciseNames[j];

          if(exerciseMenu == null)
          {
            Image aimage[] = null;

            try {
              aimage = new Image[21];
              // Entry 0 gets the workouts icon, and every other entry shares the job icon.
              aimage[0] = Image.createImage("/workouts.png");
              Image image = null;
              image = Image.createImage("/job.png");
              for (int j = 1; j < 21; j++) aimage[j] = image;
            } catch (Exception ex) {
              aimage = null;
            }

            exerciseMenu = new List("Deporte", List.IMPLICIT, as, aimage);
            exerciseMenu.addCommand(selectCommand);
            exerciseMenu.addCommand(backCommand);
            exerciseMenu.setCommandListener(this);
          } else
          {
            int k = exerciseMenu.size();
            for(int l = k - 1; l > -1; l--)
              exerciseMenu.delete(l);

            Image image1 = null;
            try
            {
              image1 = Image.createImage("/job.png");
            }
            catch(Exception _ex)
            {
              image1 = null;
            }
            for(int i1 = 0; i1 < i; i1++)
              exerciseMenu.append(as[i1], image1);

          }
          sportsCatalog.ready = false;
        }
        if(menuMode == 1)
        {
          exerciseMenu.setTitle("Editar");
          // The size checks make the removal and the insertion happen only once each, so switching
          // modes back and forth keeps the list at 20 or 21 entries.
          if(exerciseMenu.size() == 21)
            exerciseMenu.delete(0);
        } else
        if(menuMode == 2)
          try
          {
            Image image2 = Image.createImage("/workouts.png");
            if(exerciseMenu.size() == 20)
              exerciseMenu.insert(0, "Introducir Valores", image2);
            exerciseMenu.setTitle("Deporte");
          }
          catch(Exception _ex) { }
        display.setCurrent(exerciseMenu);
      }
    }
  }

  /**
   * Applies the same toggle to the food list: edit mode removes the manual-entry item when 11
   * entries are present, and logging mode restores it when there are 10.
   */
  private void showConsumeMenu()
  {
    if(buildFoodMenu())
    {
      if(menuMode == 1)
      {
        if(foodMenu.size() == 11)
          foodMenu.delete(0);
        foodMenu.setTitle("Editar");
      } else
      if(menuMode == 2)
      {
        try
        {
          Image image = Image.createImage("/consume12.png");
          if(foodMenu.size() == 10)
            foodMenu.insert(0, "Introducir Valores", image);
          foodMenu.setTitle("Consumo");
        }
        catch(Exception _ex) { }
      }
      display.setCurrent(foodMenu);
    }
  }

  /**
   * Today's totals are the last element of each log: calories in thousandths, weight in grams, and
   * the rest in hundredths. editTarget 1 sends Back to the main menu.
   */
  private void showTotals()
  {
    StringBuffer stringbuffer = new StringBuffer(512);
    editTarget = 1;
    reportForm = null;
    reportForm = new Form("Actuales");
    reportForm.addCommand(backCommand);
    reportForm.setCommandListener(this);
    stringbuffer.append("Totales Actuales:\n");
    stringbuffer.append("Calorías: ").append(formatThousandths(diary.calorieLog[diary.calorieLog.length - 1])).append(" kcal\n");
    stringbuffer.append("Peso: ");
    int i = diary.weights[diary.weights.length - 1];
    stringbuffer.append(i / 1000).append("kg ");
    stringbuffer.append(i % 1000).append("g\n");
    stringbuffer.append("Calorías Quemadas: ").append(formatHundredths(diary.burnedLog[diary.burnedLog.length - 1])).append(" kcal\n");
    stringbuffer.append("Minutos Deporte: ").append(formatHundredths(diary.minutesLog[diary.minutesLog.length - 1])).append(" mins\n");
    stringbuffer.append("Distancia: ").append(formatHundredths(diary.distanceLog[diary.distanceLog.length - 1])).append(" m");
    reportForm.append(stringbuffer.toString());
    display.setCurrent(reportForm);
  }

  // Turns a decimal entry into an integer in thousandths; returns "-" for invalid input
  private static String sanitizeAmount(String s)
  {
    // Digits are copied and the point is dropped, then i zeros are added so the result always has
    // three decimals. Only one point is allowed, followed by at most three digits. Examples: "12"
    // gives "12000", "12.5" gives "12500", "1.25" gives "1250", "1.2505" gives "-", and an empty
    // string gives "000".
    char ac[] = s.toCharArray();
    StringBuffer stringbuffer = new StringBuffer(10);
    boolean flag = false;
    int i = 3;
    for(int j = 0; j < ac.length; j++)
      if(Character.isDigit(ac[j]))
      {
        stringbuffer.append(ac[j]);
      } else
      {
        if(ac[j] != '.')
          return "-";
        // While no point has been seen, i is still 3, so j < length - 4 means more than three
        // digits follow the point.
        if(flag || j < ac.length - 1 - i)
          return "-";
        flag = true;
        // The pad count becomes 3 minus the number of digits after the point: in "12.5" the point
        // is at 2 of length 4, so i = 2 - 0 = 2.
        i = j - (ac.length - 1 - i);
      }

    for(int k = 0; k < i; k++)
      stringbuffer.append('0');

    return stringbuffer.toString();
  }

  // Formats a fixed-point value with two implied decimals
  private static String formatHundredths(int i)
  {
    // The integer part is printed first, then, if there is a remainder, both decimal digits,
    // keeping a trailing zero: 1234 gives "12.34", 1205 gives "12.05", 1230 gives "12.30", 1200
    // gives "12", and -5 gives "-0.05".
    StringBuffer stringbuffer = new StringBuffer(10);
    int j = 100;
    if(i < 0)
    {
      stringbuffer.append('-');
      i = -i;
    }
    stringbuffer.append(i / 100);
    if(i % 100 > 0)
    {
      stringbuffer.append('.');
      do
      {
        if(j <= 1)
          break;
        // k is the remainder below j, divided down to its leading digit.
        int k = i % j;
        j /= 10;
        if(j != 1)
          k /= j;
        stringbuffer.append(k);
      } while(true);
    }
    return stringbuffer.toString();
  }

  // Formats a fixed-point value with three implied decimals
  private static String formatThousandths(int i)
  {
    // Uses the same digit walk with three places: 12500 gives "12.500", 1500 gives "1.500", and 7
    // gives "0.007".
    StringBuffer stringbuffer = new StringBuffer(10);
    int j = 1000;
    if(i < 0)
    {
      stringbuffer.append('-');
      i = -i;
    }
    stringbuffer.append(i / 1000);
    if(i % 1000 > 0)
    {
      stringbuffer.append('.');
      do
      {
        if(j <= 1)
          break;
        int k = i % j;
        j /= 10;
        if(j != 1)
          k /= j;
        stringbuffer.append(k);
      } while(true);
    }
    return stringbuffer.toString();
  }

  /**
   * Shows a loader's error as an alert over the current screen. For a DayData with quiet set, the
   * alert's title and text are updated but nothing is shown.
   */
  public final void showMessage(Loader loader)
  {
    alert.setTitle(loader.getErrorTitle());
    alert.setString(loader.getErrorMessage());
    if(loader instanceof DayData)
    {
      if(((DayData)loader).quiet)
        return;
      alert.setType(AlertType.ERROR);
    } else
    {
      alert.setType(AlertType.ERROR);
    }
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert, display.getCurrent());
  }

  /**
   * Manual calorie entry in whole kcal; screenState 10 sends OK to the calorie-limit check.
   */
  private void showCaloriesPrompt()
  {
    screenState = 10;
    currentForm = null;
    currentForm = new Form("\277Cu\341ntas?");
    currentForm.addCommand(okCommand);
    currentForm.addCommand(backCommand);
    currentForm.setCommandListener(this);
    valueField = null;
    valueField = new TextField("Calorías (kcal) ", "0", 4, TextField.NUMERIC);
    currentForm.append(valueField);
    display.setCurrent(currentForm);
  }

  /**
   * Three-field manual exercise entry. screenState 21 sends OK to the handler that adds all three
   * values to today's totals, and valueField serves as the minutes field.
   */
  private void showExercisePrompt()
  {
    System.gc();
    currentForm = null;
    currentForm = new Form("Deporte");
    currentForm.addCommand(okCommand);
    currentForm.addCommand(backCommand);
    currentForm.setCommandListener(this);
    screenState = 21;
    burnedField = null;
    burnedField = new TextField("Calorías Quemadas (kcal): ", "0", 5, TextField.NUMERIC);
    currentForm.append(burnedField);
    valueField = null;
    valueField = new TextField("Deporte (mins): ", "0", 4, TextField.NUMERIC);
    currentForm.append(valueField);
    distanceField = null;
    distanceField = new TextField("Distancia (m): ", "0", 6, TextField.NUMERIC);
    currentForm.append(distanceField);
    display.setCurrent(currentForm);
    System.gc();
  }

  /**
   * Acts on mainMenu.selection, 1 to 9. The food and exercise lists are opened in logging mode
   * (menuMode 2), and any other value does nothing.
   */
  public final void handleMainSelection()
  {
    switch(mainMenu.selection)
    {
      case 1: // '\001'
        showTotals();
        break;

      case 2: // '\002'
        menuMode = 2;
        showConsumeMenu();
        break;

      case 3: // '\003'
        menuMode = 2;
        showExerciseList();
        break;

      case 4: // '\004'
        display.setCurrent(analysisMenu);
        System.gc();
        break;

      case 6: // '\006'
        display.setCurrent(toolsMenu);
        System.gc();
        break;

      case 5: // '\005'
        display.setCurrent(personalFileMenu);
        break;

      case 7: // '\007'
        Image aimage[] = null;
        try {
          aimage = new Image[4];
          Image image = null;
          image = Image.createImage("/information12.png");
          for (int i = 0; i < 4; i++) aimage[i] = image;
        } catch (Exception ex) {
          aimage = null;
        }
        // The help list is rebuilt every time this item is chosen.
        helpMenu = new List("Ayuda", List.IMPLICIT, new String[] { "Acerca", "Comenzando", "Extras", "Soporte" }, aimage);
        helpMenu.addCommand(selectCommand);
        helpMenu.addCommand(backCommand);
        helpMenu.setCommandListener(this);
        display.setCurrent(helpMenu);
        break;

      case 8: // '\b'
        currentForm = null;
        screenState = 20;
        currentForm = new Form("Aviso");
        currentForm.addCommand(backCommand);
        currentForm.setCommandListener(this);
        currentForm.append("El sistema no es un dispositivo médico. Los creadores del sistema no están licenciados para dar consejos médicos. Debido a la gran variación en la composición de alimentos y las calorías quemadas en el deporte, hay posiblemente un alto margen de error en los cálculos y estadísticos contenidos en el sistema. Los creadores de este sistema le recomiendan que consulte a un profesional de la salud para recibir consejo sobre nutrición y fitness.");
        display.setCurrent(currentForm);
        break;

      case 9: // '\t'
        // Shows the saving status on the main menu, pauses 100 ms, then starts a SaveTask with the
        // diary.
        statusText = "Guardando Datos...";
        mainMenu.updateItems();
        display.setCurrent(mainMenu);
        SaveTask savetask = new SaveTask(this, diary);
        try
        {
          Thread.sleep(100L);
        }
        catch(InterruptedException _ex) { }
        savetask.start();
        break;
    }
  }

  /**
   * Set true by restoreScreen when it falls back to the main menu.
   */
  public boolean menuShown;
  /**
   * Set before each mainMenu.updateItems call.
   */
  public String statusText;
  /**
   * -2 while the weight form edits current and ideal weight; the OK handler acts only on that
   * value.
   */
  private int weightMode;
  private List helpMenu;
  /**
   * Which limit set limitsForm edits: 2, 20, 21 or 22, the same codes editTarget uses for the
   * logs.
   */
  private int limitType;
  private ChartCanvas chartCanvas;
  private boolean minAboveMax;
  private MainMenu mainMenu;
  private List analysisMenu;
  private List archiveMenu;
  private List chartMenu;
  private List summaryMenu;
  private List toolsMenu;
  private List personalFileMenu;
  private List foodMenu;
  private List exerciseMenu;
  private List consumeMenu;
  private List editFilesMenu;
  private List fileMenu;
  /**
   * 0 until a food or exercise list is opened; 1 while such a list edits the catalog, 2 while it
   * logs intake.
   */
  private byte menuMode = 0;
  private Form currentForm;
  /**
   * Index into the log named by editTarget, set when the entry edit form is built.
   */
  private int entryIndex;
  /**
   * Shared code for several jobs: the log edited or charted (2 calories, 20 burned, 21 minutes, 22
   * distance, 18 the first chart item) and the return screen for reportForm (1, 9, 10, 11).
   */
  private int editTarget;
  private Form reportForm;
  private Form limitsForm;
  private TextField minField;
  private TextField burnedField;
  private TextField maxField;
  private TextField idealField;
  private Form weightForm;
  private Form introForm;
  private ChoiceGroup alertChoice;
  private TextField kgField;
  private TextField gramsField;
  private TextField idealKgField;
  private TextField idealGramsField;
  /**
   * Static, so the job of currentForm is shared by every instance of this class.
   */
  private static byte screenState;
  private boolean firstRun = false;
  private static final Command selectCommand = new Command("Seleccionar", Command.OK, 1);
  private static final Command okCommand = new Command("OK", Command.OK, 1);
  private static final Command exitCommand = new Command("Salir", Command.EXIT, 2);
  private static final Command backCommand = new Command("Volver", Command.BACK, 1);
  private static final Command editCommand = new Command("Editar", Command.OK, 1);
  private static final Command saveCommand = new Command("Guardar", Command.OK, 1);
  /**
   * Index into the sportsCatalog arrays for the exercise being logged or edited.
   */
  private int activityIndex;
  private int categoryIndex;
  private int itemIndex;
  private TextField valueField;
  private TextField distanceField;
  private TextField nameField;
  public Alert alert;
  public Display display;
  public Application midlet = null;
  public DayData diary;
  public ExerciseStore sportsCatalog;
  public FoodStore foodCatalog;
  /**
   * Static screen kept by rememberScreen and shown again by restoreScreen.
   */
  private static Displayable savedScreen;
  /**
   * Screen chosen in the constructor from diary.startupChoice and handed to ScreenTransition by
   * restoreScreen.
   */
  private Displayable startScreen = null;

}
