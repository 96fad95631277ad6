# Stand-in for the native eperl library's side of altera.ipbu.flowbase.perl.ePerlJNI (see ePerlJNI.java): the
# resident perl process's loop. Messages between Java (perl's stdin and stdout) and perl are a line
# "\x01ePerlJNI <kind> <count>" and count fields, each a line "<type><length>" and length bytes, where type is
# s (string), o (Java object handle) or u (undef). Java sends eval (code) and call (sub, arguments); perl answers
# return (value) or die (message), and may itself call Java while it works: call (object or class name, method,
# arguments), to which Java answers alike. A Java object is an ePerlJNI::Object whose methods run in Java;
# ePerlJNI::new(class, arguments) creates one.
package ePerlJNI;
use strict;

binmode STDIN;
binmode STDOUT;
$| = 1;

sub send_message
{
   my ($kind, @fields) = @_;
   my $message = "\x01ePerlJNI $kind " . scalar(@fields) . "\n";
   foreach (@fields)
   {
      my ($type, $data) = !defined $_ ? ('u', '') : ref($_) eq 'ePerlJNI::Object' ? ('o', $$_) : ('s', "$_");
      utf8::encode($data) if utf8::is_utf8($data);
      $message .= $type . length($data) . "\n" . $data;
   }
   print STDOUT $message;
}

# serves the messages until the answer to our own
sub serve
{
   while (1)
   {
      my $line = <STDIN>;
      exit 0 unless defined $line;
      my ($kind, $count) = $line =~ /^\x01ePerlJNI (\w+) (\d+)$/ or die "ePerlJNI: unexpected $line";
      my @fields = map {
         my ($type, $length) = <STDIN> =~ /^(\w)(\d+)$/;
         read(STDIN, my $data, $length);
         $type eq 'u' ? undef : $type eq 'o' ? bless(\$data, 'ePerlJNI::Object') : $data;
      } 1 .. $count;
      return $fields[0] if $kind eq 'return';
      die "$fields[0]\n" if $kind eq 'die';
      my $sub = $kind eq 'call' ? shift @fields : undef;
      my $result = eval { no strict 'refs'; defined $sub ? &$sub(@fields) : eval_code($fields[0]) };
      $@ ? send_message('die', "$@") : send_message('return', $result);
   }
}

sub eval_code
{
   no strict;
   my $result = eval "package main;\n$_[0]";
   die $@ if $@;
   return $result;
}

sub call_java
{
   send_message('call', @_);
   return serve();
}

sub new
{
   my ($class, @args) = @_;
   return call_java($class, 'new', @args);
}

package ePerlJNI::Object;
our $AUTOLOAD;

sub AUTOLOAD
{
   my $self = shift;
   (my $method = $AUTOLOAD) =~ s/.*:://;
   return ePerlJNI::call_java($self, $method, @_);
}

sub DESTROY { }

package main;
ePerlJNI::serve();
