# The counter's testbench (plugin testbench): its step asks whether to write a testbench, and at Generate the
# worker writes <variation>_tb.v into the project directory, perl's working directory.
my ($objbase, $plugin, $box);

sub plugin_initialize
{
   ($objbase, $plugin) = @_;
}

sub enabled
{
   return $plugin->getPluginPrivates->getValue('enabled', '1');
}

sub plugin_activate
{
   my $frame = $plugin->getPluginFrame;
   if (!$box)
   {
      $box = ePerlJNI::new('javax.swing.JCheckBox', 'Write a Verilog testbench for the counter at Generate');
      $frame->getContainerWindow->add($box);
      $frame->pack;
   }
   $box->setSelected(enabled());
}

sub plugin_deactivate
{
   $plugin->getPluginPrivates->modifyPrivate('enabled', $box->isSelected ? '1' : '0') if $box;
}

sub plugin_start
{
   # the answer of a step window still open counts
   plugin_deactivate() if $plugin->isActive;
   return unless enabled();
   my $top = $objbase->getFlowManager->getNetlistTop;
   my $width = $objbase->getNetlist->getPrivateSection->getPluginPrivateSection('parameterization')->getValue('width', '8');
   open(my $tb, '>', "${top}_tb.v") or die "cannot write ${top}_tb.v: $!";
   print $tb "`timescale 1 ns / 1 ns\nmodule ${top}_tb;\n   reg clock = 0;\n   wire [", $width - 1, ":0] q;\n\n",
      "   $top dut (.clock(clock), .q(q));\n\n   always #5 clock = !clock;\n   initial #200 \$finish;\nendmodule\n";
   close $tb;
}
