# Resident shell of the Perl plugins (parameter shell_script), run in the Perl interpreter before the plugin
# scripts: eval_buffer compiles a plugin script into the package named after its plugin id, call calls a sub of
# that package with the plugin's arguments (a sub the script does not define is skipped).
package ePerl;
use strict;

# the package of a plugin id: characters other than letters, digits and _ become _xx (their code in hex)
sub package_name
{
   my ($id) = @_;
   $id =~ s/(\W)/sprintf("_%02x", ord($1))/eg;
   return $id =~ /^\d/ ? "_$id" : $id;
}

sub eval_buffer
{
   my ($id, $script) = @_;
   my $package = package_name($id);
   no strict;
   eval "package $package;\n#line 1 \"$id\"\n$script\n;1" or die $@;
}

sub call
{
   my ($id, $sub, @args) = @_;
   no strict 'refs';
   my $name = package_name($id) . "::$sub";
   return defined &$name ? &$name(@args) : undef;
}

1;
