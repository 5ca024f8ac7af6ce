package quarito.rmc.gbc;

import quarito.rmc.RMC_Command;

/**
 * Keep-alive command: the header alone, answered by the firewall with its header.
 */
public class RMC_Alive extends RMC_Command
{
  public RMC_Alive()
  {
    this.cmdType = 1;
    this.mainSize = 0;
    this.extraSize = 0;
    initCommand();
  }
}
